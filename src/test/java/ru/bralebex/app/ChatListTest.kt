/*
 * Covers the chat list of a signed-in user: ordering by latest activity, updates over the socket
 * and after a push signal, the long-press actions, global search, and a session that the server
 * revokes. The seed gives the user two private chats, and the later last message comes from vera.
 * Row order is read from node positions on screen.
 */
package ru.bralebex.app

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import ru.bralebex.app.data.SessionStore
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import ru.bralebex.app.data.PushEvents
import ru.bralebex.app.data.PushSignal

class ChatListTest : AppTest() {
    private lateinit var anna: String
    private lateinit var boris: String
    private lateinit var vera: String
    private lateinit var borisChat: String

    @Before
    fun seed() {
        anna = server.addUser("+79990001122", "secret-pass", "Анна", username = "anna")
        boris = server.addUser("+79990003344", "pass-boris", "Борис", username = "boris")
        vera = server.addUser("+79990005566", "pass-vera", "Вера", username = "vera")
        borisChat = server.openPrivateChat(boris, anna)
        server.sendMessage(boris, borisChat, "Привет от Бориса")
        server.sendMessage(vera, server.openPrivateChat(vera, anna), "Привет от Веры")
    }

    private fun vm() = onActivity { ViewModelProvider(it)[BralebexVm::class.java] }
    /**
     * Top edge of the node with this text, in root coordinates. A smaller value is higher on
     * screen, so comparing two rows' values compares their order in the list.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun storedSessionOpensTheListThatAnotherUsersMessageReordersLive() {
        storeSession(anna)
        launch()
        assertShown("Привет от Веры")
        assertShown("Привет от Бориса")
        // The chat with the later message is listed first.
        assertTrue(top("Вера") < top("Борис"))
        // The new message is sent only after the app's socket is open, so the reorder is expected
        // to arrive live.
        waitUntil { server.socketsOf(anna) > 0 }
        server.sendMessage(boris, borisChat, "Ещё одно от Бориса")
        assertShown("Ещё одно от Бориса")
        waitUntil { top("Борис") < top("Вера") }
        // Two unread messages from boris: the seeded one and the new one.
        assertShown("2")
        // The message is posted over HTTP, and the emitted push signal is what makes the app pick
        // it up.
        server.call(vera, "POST", "v1/messages", mapOf("chat_id" to vm().chats.first { it.name == "Вера" }.id, "content" to "Через push", "client_id" to "p1"))
        PushEvents.emit(PushSignal())
        assertShown("Через push")
    }

    @Test
    fun longPressMenuPinsMutesArchivesAndDeletesThenTheOverflowMenuLogsOut() {
        storeSession(anna)
        launch()
        waitFor("Борис").performTouchInput { longClick() }
        click("Закрепить")
        // A pinned chat moves above the chat that has the later message.
        waitUntil { top("Борис") < top("Вера") }
        compose.onAllNodes(hasContentDescription("Закреплён"))[0].assertExists()
        waitFor("Борис").performTouchInput { longClick() }
        click("Уведомления")
        click("Без звука на 1 час")
        waitUntil { compose.onAllNodes(hasContentDescription("Без звука")).fetchSemanticsNodes().isNotEmpty() }
        waitFor("Вера").performTouchInput { longClick() }
        click("В архив")
        click("Архив (1)", substring = true)
        waitFor("Вера").performTouchInput { longClick() }
        click("Вернуть из архива")
        // Once nothing is archived, the archive entry leaves the list.
        waitUntil { compose.onAllNodes(hasText("Архив", substring = true)).fetchSemanticsNodes().isEmpty() }
        waitFor("Борис").performTouchInput { longClick() }
        click("Удалить чат")
        click("Подтвердить")
        waitUntil { compose.onAllNodes(hasText("Борис")).fetchSemanticsNodes().isEmpty() }
        // Deleting the chat removes it for the other member too, which is checked through boris's
        // chat list.
        assertTrue(server.call(boris, "GET", "v1/chats").asJsonArray.none { it.asJsonObject["id"].asString == borisChat })
        compose.onNode(hasContentDescription("Ещё")).performClick()
        click("Выйти")
        assertShown("Телефон или username")
        // Logging out also clears the stored access token.
        assertEquals(null, SessionStore(context).accessToken)
    }

    @Test
    fun globalSearchFindsChatsPeopleAndMessagesAndSaysWhenNothingIsFound() {
        storeSession(anna)
        launch()
        compose.onNode(hasContentDescription("Поиск")).performClick()
        // performTextReplacement replaces the whole field, so each query stands on its own.
        compose.onNodeWithTag("chatSearch").performTextReplacement("Вер")
        assertShown("Чаты")
        assertShown("Люди")
        assertShown("Сообщения")
        compose.onNodeWithTag("chatSearch").performTextReplacement("нет такого")
        assertShown("Ничего не найдено")
        compose.onNodeWithTag("chatSearch").performTextReplacement("boris")
        // The username query finds the person, and opening that person reaches the existing
        // private chat, checked against borisChat.
        assertShown("@boris")
        click("@boris")
        waitUntil { vm().currentChat?.peer_id == boris }
        assertEquals(borisChat, vm().currentChat?.id)
    }

    @Test
    fun aSessionTheServerRevokesReturnsToSignInWithTheReason() {
        launch()
        type("Телефон или username", "anna")
        type("Пароль", "secret-pass")
        click("Войти")
        assertShown("Привет от Веры")
        server.revokeSessions(anna)
        // The next request with the revoked session (here a push's refresh) finds it ended.
        PushEvents.emit(PushSignal())
        assertShown("Сессия была завершена на сервере. Войдите снова.")
        assertShown("Телефон или username")
    }
}
