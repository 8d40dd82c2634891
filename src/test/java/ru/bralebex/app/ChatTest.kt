/*
 * Covers one private chat from the signed-in user's side: paging and the unread marker, drafts and
 * pins, the cache shown while the server is unreachable, optimistic sending with retry, scheduled
 * messages, message actions, selection, and links, mentions, hashtags and in-chat search. Each
 * test seeds three users and two private chats, then opens the chat through the helpers below. It
 * checks both the screen and the server's stored state through server.call. Message text is found
 * inside bubbles by test tag, so the same string in the composer, pin bar or search results is not
 * matched.
 */
package ru.bralebex.app

import android.content.ClipboardManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.lifecycle.ViewModelProvider
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class ChatTest : AppTest() {
    private lateinit var anna: String
    private lateinit var boris: String
    private lateinit var vera: String
    private lateinit var borisChat: String
    private lateinit var hello: String

    @Before
    fun seed() {
        anna = server.addUser("+79990001122", "secret-pass", "Анна", username = "anna")
        boris = server.addUser("+79990003344", "pass-boris", "Борис", username = "boris")
        vera = server.addUser("+79990005566", "pass-vera", "Вера", username = "vera")
        server.openPrivateChat(vera, anna)
        borisChat = server.openPrivateChat(boris, anna)
        hello = server.sendMessage(boris, borisChat, "Привет от Бориса")
    }

    /**
     * Matches nodes whose test tag starts with bubble:, the prefix that bubble tags put ahead of a
     * message id, as in bubble:$hello below.
     */
    private val inBubble = SemanticsMatcher("in a bubble") { it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith("bubble:") == true }

    private fun vm() = onActivity { ViewModelProvider(it)[BralebexVm::class.java] }
    /**
     * Asks for up to 200 messages, so the whole seeded history fits in one response.
     */
    private fun messagesOf(user: String) = server.call(user, "GET", "v1/messages/$borisChat", query = mapOf("limit" to "200")).asJsonArray.map { it.asJsonObject }
    private fun lastServerMessage(): JsonObject = messagesOf(boris).last()
    private fun contentOf(id: String) = messagesOf(anna).first { it["id"].asString == id }["content"].asString
    private fun pinsCount() = server.call(anna, "GET", "features/chats/$borisChat/pins").asJsonArray.size()
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    private fun clickDescription(description: String) = compose.onNodeWithContentDescription(description).performClick()
    private fun menu(item: String) {
        clickDescription("Меню чата")
        click(item)
    }

    /** Lets the app's work run for a while where a test checks that nothing happens. */
    private fun pause() {
        val until = System.currentTimeMillis() + 1_000
        waitUntil { System.currentTimeMillis() > until }
    }

    /**
     * The text of a message itself: the bubble's merged node is centred on its meta line when
     * text is measured narrow, as here.
     */
    private fun message(text: String): SemanticsNodeInteraction {
        waitUntil { vm().messages.any { it.content == text } }
        // runCatching lets the scroll fail without failing the test, and waitFor on the next line
        // still requires the text to show.
        runCatching { compose.onNodeWithTag("messages").performScrollToNode(hasText(text)) }
        waitFor(text)
        return bubbleText(text)
    }

    /**
     * The unmerged tree keeps the text node apart from the bubble's merged node. [0] takes the
     * first text inside a bubble and fails when there is none.
     */
    private fun bubbleText(text: String) = compose.onAllNodes(hasText(text) and hasAnyAncestor(inBubble), useUnmergedTree = true)[0]

    private fun openBoris(last: String = "Привет от Бориса") {
        storeSession(anna)
        launch()
        click("Борис")
        assertShown(last)
        // The tests that act on their own messages need the view model to know the current user's
        // id first.
        waitUntil { vm().myUserId == anna }
    }

    private fun send(text: String) {
        compose.onNodeWithTag("composer").performTextReplacement(text)
        compose.onNodeWithTag("send").performClick()
    }

    private fun schedule(text: String, choice: String) {
        compose.onNodeWithTag("composer").performTextReplacement(text)
        // A long press on send opens the scheduling choices instead of sending.
        compose.onNodeWithTag("send").performTouchInput { longClick() }
        click(choice)
    }

    @Test
    fun openingAChatShowsTheLatestPageLoadsOlderOnScrollRestoresTheDraftJumpsToAPinAndMarksItRead() {
        // Messages 1 to 43 are read before 44 and 45 arrive, so the chat opens with two unread
        // messages and the new-messages marker. The short sleep keeps the later messages' times
        // after the read mark.
        val ids = (1..43).map { server.sendMessage(boris, borisChat, "Сообщение $it") }.toMutableList()
        server.call(anna, "PUT", "v1/read/$borisChat")
        Thread.sleep(20)
        (44..45).mapTo(ids) { server.sendMessage(boris, borisChat, "Сообщение $it") }
        server.call(boris, "POST", "features/messages/${ids[0]}/pin")
        server.call(anna, "PUT", "v1/drafts/$borisChat", mapOf("text" to "Черновик"))
        storeSession(anna)
        launch()
        click("Борис")
        assertShown("Сообщение 45")
        assertShown("Новые сообщения")
        assertShown("Закреплённое сообщение")
        waitFor("Черновик")
        waitUntil { server.call(anna, "GET", "v1/chats").asJsonArray.first { it.asJsonObject["id"].asString == borisChat }.asJsonObject["unread"].asInt == 0 }
        // The first page holds the latest 20 messages, 26 to 45.
        assertEquals(20, vm().messages.size)
        // Until the older page arrives, each poll scrolls back to the top and yields false, so the
        // scroll is repeated until loading happens.
        waitUntil { vm().messages.size > 20 || false.also { compose.onNodeWithTag("messages").performScrollToIndex(0) } }
        // The second page adds 20 more, so the loaded list runs from 6 to 45.
        assertEquals(40, vm().messages.size)
        assertEquals("Сообщение 6", vm().messages.first().content)
        compose.onNodeWithTag("composer").performTextReplacement("Новый черновик")
        waitUntil { server.call(anna, "GET", "v1/drafts/$borisChat").asJsonObject["text"].asString == "Новый черновик" }
        menu("Закреплённые сообщения")
        waitFor("Сообщение 1")
        // Message 1 lies outside the 40 loaded messages, so opening it from the pins list must
        // load it and bring its bubble into view.
        bubbleText("Сообщение 1").performClick()
        waitUntil { vm().messages.any { it.id == ids[0] } }
        compose.onNodeWithTag("bubble:${ids[0]}").assertIsDisplayed()
        // The edited draft survives the jump to the pinned message.
        assertTrue(shown("Новый черновик"))
        clickDescription("Назад")
        waitUntil { vm().currentChat == null }
        assertShown("Вера")
    }

    @Test
    fun aReopenedChatShowsItsCacheWhileTheServerIsUnreachableAndTheMenuReloadsIt() {
        openBoris()
        clickDescription("Назад")
        waitUntil { vm().currentChat == null }
        // With the server unreachable, the reopened chat can only show what was kept from the
        // first visit. The message sent meanwhile stays absent until the menu's reload.
        server.unreachable = true
        server.sendMessage(boris, borisChat, "Пока вас не было")
        click("Борис")
        assertShown("Сервер недоступен")
        click("OK")
        assertShown("Привет от Бориса")
        assertTrue(!shown("Пока вас не было"))
        server.unreachable = false
        menu("Обновить")
        assertShown("Пока вас не было")
    }

    @Test
    fun aTypedMessageShowsAtOnceThenBecomesTheServersAndASwipeRepliesToAMessage() {
        openBoris()
        send("Как дела?")
        assertShown("Как дела?")
        // local_state turning null marks the server's confirmation of the copy that was shown
        // right after sending.
        waitUntil { vm().messages.last().let { it.content == "Как дела?" && it.local_state == null } }
        assertEquals("Как дела?", lastServerMessage()["content"].asString)
        assertShown("Сегодня")
        // A 200-pixel swipe to the right from the bubble's left edge starts a reply to that
        // message.
        compose.onNodeWithTag("bubble:$hello").performTouchInput { swipeRight(left, left + 200f) }
        assertShown("Ответ: Борис")
        send("Отвечаю")
        waitUntil { lastServerMessage()["content"].asString == "Отвечаю" }
        assertEquals(hello, lastServerMessage()["reply_to"].asJsonObject["id"].asString)
        assertTrue(!shown("Ответ: Борис"))
    }

    @Test
    fun aSendTheServerRefusesBecomesAFailedBubbleThatRetrySends() {
        openBoris()
        // Only the next send fails. After the retry the server must hold exactly one copy.
        server.failNextSends(1)
        send("Со второй попытки")
        assertShown("Повторить")
        assertShown("Сервер недоступен, попробуйте позже")
        click("Повторить")
        waitUntil { lastServerMessage()["content"].asString == "Со второй попытки" }
        waitUntil { !shown("Повторить") }
        assertEquals(1, messagesOf(boris).count { it["content"].asString == "Со второй попытки" })
    }

    @Test
    fun aScheduledMessageIsListedCanBeCancelledAndIsPublishedWhenDue() {
        openBoris()
        schedule("Через час", "Через 1 час")
        waitUntil { server.call(anna, "GET", "v1/rich/scheduled/$borisChat").asJsonArray.size() == 1 }
        // The app has taken the server's answer: the queued row no longer moves the list under a tap.
        waitUntil { vm().scheduledMessages.size == 1 }
        // Kept by reference: a reload assigns a new list object, which the identity check below
        // detects even when the contents are equal.
        val before = vm().scheduledMessages
        menu("Отложенные сообщения")
        // The screen reloads the list as it opens; a tap before that lands in a menu the new list closes.
        waitUntil { vm().scheduledMessages !== before }
        assertShown("Через час")
        clickDescription("Действия с отложенным сообщением")
        click("Отменить отправку")
        waitUntil { !shown("Через час") }
        assertEquals(0, server.call(anna, "GET", "v1/rich/scheduled/$borisChat").asJsonArray.size())
        clickDescription("Назад")
        schedule("Утром", "Завтра в 09:00")
        waitUntil { server.call(anna, "GET", "v1/rich/scheduled/$borisChat").asJsonArray.size() == 1 }
        // A message scheduled for tomorrow is not shown in the chat until it is published.
        assertTrue(!shown("Утром"))
        // The test waits for the app's socket before publishing, so the published message is
        // expected to arrive live.
        waitUntil { server.socketsOf(anna) > 0 }
        server.publishScheduledNow()
        assertShown("Утром")
        assertEquals("Утром", messagesOf(boris).last()["content"].asString)
    }

    @Test
    fun ownMessageActionsEditRefuseAnEmptyTextPinUnpinAndReact() {
        val mine = server.sendMessage(anna, borisChat, "Моё сообщение")
        openBoris()
        message("Моё сообщение").performClick()
        clickDescription("Изменить")
        compose.onNodeWithTag("editText").performTextReplacement("Исправлено")
        click("Сохранить")
        waitUntil { contentOf(mine) == "Исправлено" }
        assertShown("изменено")
        message("Исправлено").performClick()
        clickDescription("Изменить")
        // A blank text is refused: after the pause, both the screen and the server's copy keep the
        // earlier text.
        compose.onNodeWithTag("editText").performTextReplacement("  ")
        click("Сохранить")
        pause()
        assertShown("Исправлено")
        assertEquals("Исправлено", contentOf(mine))
        message("Исправлено").performClick()
        clickDescription("Закрепить")
        assertShown("Закреплённое сообщение")
        assertEquals(1, pinsCount())
        message("Исправлено").performClick()
        clickDescription("Открепить")
        waitUntil { !shown("Закреплённое сообщение") }
        assertEquals(0, pinsCount())
        message("Исправлено").performClick()
        // The reaction toggles: a second tap on the same emoji removes it from the server and then
        // from the screen.
        click("👍")
        waitUntil { server.call(anna, "GET", "v1/reactions/$mine").asJsonArray.size() == 1 }
        click("👍")
        waitUntil { server.call(anna, "GET", "v1/reactions/$mine").asJsonArray.size() == 0 }
        waitUntil { !shown("👍") }
    }

    @Test
    fun selectedMessagesAreCopiedDeletedForMeOrForEveryoneAndForwarded() {
        server.sendMessage(anna, borisChat, "Моё")
        server.sendMessage(boris, borisChat, "Второе от Бориса")
        openBoris()
        // A long press starts selection and a tap adds to it. The counter then shows 2, and
        // copying joins the texts in list order with a newline.
        message("Привет от Бориса").performTouchInput { longClick() }
        message("Второе от Бориса").performClick()
        assertShown("2")
        clickDescription("Копировать")
        val clipboard = context.getSystemService(ClipboardManager::class.java)!!
        assertEquals("Привет от Бориса\nВторое от Бориса", clipboard.primaryClip!!.getItemAt(0).text.toString())
        message("Привет от Бориса").performTouchInput { longClick() }
        clickDescription("Удалить")
        // Deleting for everyone is not offered for the other user's message, and their copy stays
        // on the server.
        assertTrue(!shown("Удалить для всех"))
        click("Удалить у меня")
        waitUntil { !shown("Привет от Бориса") }
        assertTrue(messagesOf(anna).none { it["id"].asString == hello })
        assertTrue(messagesOf(boris).any { it["id"].asString == hello })
        message("Моё").performTouchInput { longClick() }
        clickDescription("Удалить")
        // For the user's own message it is offered, and the message leaves the other side's
        // history too.
        click("Удалить для всех")
        waitUntil { messagesOf(boris).none { it["content"].asString == "Моё" } }
        message("Второе от Бориса").performTouchInput { longClick() }
        click("Переслать")
        click("Вера")
        waitUntil { vm().currentChat?.peer_id == vera }
        assertShown("Второе от Бориса")
        // The forwarded copy is the last message of the new chat as its recipient reads it.
        val forwarded = server.call(vera, "GET", "v1/messages/${vm().currentChat!!.id}").asJsonArray.last().asJsonObject
        assertEquals("Второе от Бориса", forwarded["content"].asString)
    }

    @Test
    fun mentionsHashtagsAppLinksPreviewsInChatSearchByTextAndDateAndBack() {
        val mention = server.sendMessage(boris, borisChat, "@vera")
        val tagged = server.sendMessage(boris, borisChat, "#новости")
        server.sendMessage(boris, borisChat, "https://chat.example/u/vera")
        server.sendMessage(boris, borisChat, "https://example.org/news")
        // The last seeded message is the external link, so opening the chat waits for that one.
        openBoris("https://example.org/news")
        assertShown("example.org/news")
        message("@vera").performClick()
        assertShown("Вера")
        // The mention opens the user's profile, and its write action opens the private chat with
        // that user.
        click("Написать")
        waitUntil { vm().currentChat?.peer_id == vera }
        clickDescription("Назад")
        click("Борис")
        // An app link to a user opens the same profile card.
        message("https://chat.example/u/vera").performClick()
        assertShown("Вера")
        click("Закрыть")
        message("#новости").performClick()
        assertShown("Борис: #новости")
        // A hashtag lists the matching messages as author: text. Picking one closes the list and
        // scrolls to that bubble.
        click("Борис: #новости")
        waitUntil { !shown("Борис: #новости") }
        compose.onNodeWithTag("bubble:$tagged").assertIsDisplayed()
        menu("Поиск")
        compose.onNodeWithTag("chatQuery").performTextReplacement("Привет")
        assertShown("Борис: Привет от Бориса")
        assertTrue(!shown("Борис: #новости"))
        compose.onNodeWithTag("chatQuery").performTextReplacement("")
        clickDescription("Поиск по дате")
        // With the text query cleared, confirming the date search lists the seeded messages again.
        click("Готово")
        assertShown("Борис: #новости")
        click("Борис: @vera")
        waitUntil { !shown("Борис: @vera") }
        compose.onNodeWithTag("bubble:$mention").assertIsDisplayed()
        menu("Поиск")
        // The first back closes the search field and the second closes the chat.
        onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitUntil { compose.onAllNodes(hasTestTag("chatQuery")).fetchSemanticsNodes().isEmpty() }
        onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitUntil { vm().currentChat == null }
    }
}
