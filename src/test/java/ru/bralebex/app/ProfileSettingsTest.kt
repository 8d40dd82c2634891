/*
 * Tests for the profile and settings screens. The seed gives anna a full profile and a private
 * chat from boris whose last message is long enough to wrap in the chat list. The session is
 * stored during the seed, so every test's launch starts signed in. Each test changes something
 * through the UI and reads the effect back from a place the UI does not draw. That place is the
 * server (me(), REST calls), a preferences class built fresh on the same context, the view model,
 * or files in the cache directory. The tag helper reaches controls by test tag, waiting for them
 * and scrolling to them first.
 */
package ru.bralebex.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ru.bralebex.app.data.ChatAppearancePrefs
import ru.bralebex.app.data.NotificationPrefs
import ru.bralebex.app.data.SessionStore

/** Native graphics: text is measured and wrapped as on a device. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileSettingsTest : AppTest() {
    private lateinit var anna: String
    private lateinit var boris: String
    private lateinit var vera: String

    @Before
    fun seed() {
        anna = server.addUser("+79990001122", "secret-pass", "Анна", username = "anna")
        boris = server.addUser("+79990003344", "pass-boris", "Борис", username = "boris")
        vera = server.addUser("+79990005566", "pass-vera", "Вера", username = "vera")
        // Sets a username and birth date so the profile screen has them to show.
        server.call(anna, "PATCH", "v1/profile/me", mapOf("first_name" to "Анна", "username" to "anna", "birth_date" to "1990-05-17"))
        val borisChat = server.openPrivateChat(boris, anna)
        server.sendMessage(boris, borisChat, "Привет")
        // Repeating the sentence 12 times makes the text far too long for one line. Being the
        // newest message, it becomes the chat list preview whose height is measured.
        server.sendMessage(boris, borisChat, "Длинное сообщение от Бориса, " + "которое не помещается в одну строку списка чатов. ".repeat(12))
        // Stored here, not in each test, so every launch below opens already signed in.
        storeSession(anna)
    }

    private fun vm() = onActivity { ViewModelProvider(it)[BralebexVm::class.java] }
    private fun me() = server.call(anna, "GET", "v1/profile/me").asJsonObject
    /**
     * Waits for the tagged node, tries to scroll to it (a failure is ignored when it cannot
     * scroll), then clicks it.
     */
    private fun tag(tag: String) {
        waitUntil { compose.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag(tag).apply { runCatching { performScrollTo() } }.performClick()
    }

    /**
     * Height of the chat list preview of the long message.
     */
    private fun previewHeight() = height("Длинное сообщение", substring = true)

    /**
     * Reads the font size from the text's actual layout, so it reflects what is drawn, not just
     * what the settings hold.
     */
    private fun bubbleFontSize(text: String): TextUnit {
        waitFor(text)
        val layouts = mutableListOf<TextLayoutResult>()
        // The GetTextLayoutResult action fills the list with the node's layout.
        compose.onAllNodes(hasText(text), useUnmergedTree = true)[0].performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        return layouts.first().layoutInput.style.fontSize
    }

    /** The height of the text node itself (not of its clickable row). */
    private fun height(text: String, substring: Boolean = false): Int {
        // Uses the unmerged tree so the size is the text node's own, not its row's.
        waitFor(text, substring)
        return compose.onAllNodes(hasText(text, substring = substring), useUnmergedTree = true)[0].fetchSemanticsNode().size.height
    }

    @Test
    fun profileShowsTheUserAndItsEditReachesTheServerButNotWithoutAName() {
        launch()
        click("Профиль")
        assertShown("Анна")
        assertShown("@anna")
        assertShown("+79990001122")
        assertShown("1990-05-17")
        click("Редактировать профиль")
        click("Изменить фото")
        // A tiny file named me.png in the cache, offered as the chosen photo.
        val photo = File(context.cacheDir, "me.png").apply { writeBytes(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47)) }
        // Registers the png extension so the chosen file's type resolves to image/png.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        // Answers the picker activity that the photo button started, as if the user had chosen the
        // file.
        onActivity { shadowOf(it).receiveResult(shadowOf(it).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo))) }
        // Waits until the server has the avatar and the view model's user has it too.
        waitUntil { me()["avatar_url"] != null && vm().currentUser?.avatar_url != null }
        // A name of only a space is refused with an error dialog.
        type("Имя", " ")
        click("Сохранить")
        assertShown("Укажите имя")
        click("OK")
        type("Имя", "Анна")
        type("Фамилия", "Иванова")
        type("О себе", "Люблю чай")
        type("Дата рождения", "1991-06-18")
        click("Сохранить")
        assertShown("Анна Иванова")
        assertShown("Люблю чай")
        assertShown("1991-06-18")
        assertEquals("Иванова", me()["last_name"].asString)
        assertEquals("1991-06-18", me()["birth_date"].asString)
        // The saved messages entry opens the chat marked is_saved.
        click("Избранное")
        waitUntil { vm().currentChat?.is_saved == true }
    }

    @Test
    fun phoneChangeShowsTheServersRefusalOfAWrongPasswordThenTheSmsCodeChangesThePhone() {
        launch()
        click("Профиль")
        click("Изменить")
        type("Новый номер", "+79990007788")
        // A wrong current password must be refused by the server, and its error shown.
        type("Текущий пароль", "not-my-pass")
        click("Получить код")
        assertShown("Неверный пароль")
        click("OK")
        type("Текущий пароль", "secret-pass")
        click("Получить код")
        // The server records the SMS code it would send to the new number, and the test types it
        // back.
        waitUntil { server.lastSmsCode("+79990007788") != null }
        type("Код из SMS", server.lastSmsCode("+79990007788")!!)
        click("Подтвердить")
        assertShown("+79990007788")
        assertEquals("+79990007788", me()["phone"].asString)
        click("Выйти")
        assertShown("Телефон или username")
        // Signing out leaves no access token in SessionStore.
        assertEquals(null, SessionStore(context).accessToken)
    }

    @Test
    fun chatAppearanceChangesPersistAndShowInTheChatListAndTheChatsBubbles() {
        launch()
        assertShown("Длинное сообщение", substring = true)
        // Preview height under the default settings, taken before anything changes.
        val oneLine = previewHeight()
        click("Настройки")
        click("Оформление чатов")
        // SetProgress sets the sliders directly: 20 sp text and 8 dp corners.
        compose.onNodeWithTag("messageTextSize").performSemanticsAction(SemanticsActions.SetProgress) { it(20f) }
        compose.onNodeWithTag("messageCornerRadius").performSemanticsAction(SemanticsActions.SetProgress) { it(8f) }
        click("Три строки")
        click("Облака")
        // A new prefs object over the same context, so the values are read from storage, not from
        // the screen's state.
        val prefs = ChatAppearancePrefs(context)
        assertEquals(20f, prefs.messageTextSizeSp)
        assertEquals(8f, prefs.messageCornerRadiusDp)
        assertEquals(3, prefs.chatListLines)
        assertEquals(6, prefs.wallpaperId)
        click("Чаты")
        assertShown("Длинное сообщение", substring = true)
        // With the three-line setting, the preview must be exactly twice the height measured
        // before.
        assertEquals(2 * oneLine, previewHeight())
        click("Борис")
        // The chat's bubbles use the 20 sp chosen on the slider.
        assertEquals(20.sp, bubbleFontSize("Привет"))
    }

    @Test
    fun storageClearsOneCategoryThenAllOfTheCache() {
        // 3000 bytes under images and 2000 under voice, one file for each cache category.
        val photo = File(context.cacheDir, "images/p.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(3000)) }
        val voice = File(context.cacheDir, "voice/v.m4a").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(2000)) }
        launch()
        click("Настройки")
        click("Данные и память")
        // The buttons are enabled once the usage is counted.
        waitUntil { compose.onAllNodes(hasContentDescription("Очистить: Фото") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        // Clears only the photo category, then confirms in the dialog.
        compose.onNode(hasContentDescription("Очистить: Фото")).performClick()
        tag("confirmClear")
        waitUntil { !photo.exists() }
        // The other category is left alone.
        assertTrue(voice.exists())
        // Clearing all of the cache then removes the voice file as well.
        click("Очистить весь кэш")
        tag("confirmClear")
        waitUntil { !voice.exists() }
    }

    @Test
    fun sessionsListEndsOneThenAllOthersOnTheServer() {
        // Two extra sign-ins plus the app's own session make 3 sessions.
        server.signIn(anna)
        server.signIn(anna)
        fun count() = server.call(anna, "GET", "v1/auth/sessions").asJsonArray.size()
        launch()
        click("Настройки")
        click("Активные сеансы")
        assertShown("Текущий сеанс", substring = true)
        waitUntil { vm().sessions.size == 3 }
        // Ends a session that is not the current one.
        tag("session-" + vm().sessions.first { !it.current }.id)
        tag("confirmEndSession")
        // The server drops it, leaving 2 sessions, and the list follows.
        waitUntil { count() == 2 }
        waitUntil { vm().sessions.size == 2 }
        // Ending all others leaves only the current session, on the server and in the list.
        tag("endOtherSessions")
        tag("confirmEndOtherSessions")
        waitUntil { count() == 1 }
        waitUntil { vm().sessions.size == 1 && vm().sessions.single().current }
    }

    @Test
    fun blacklistUnblocksAUserAndAPrivacyChoiceReachesTheServer() {
        // Blocks two users through the server before the app starts.
        server.call(anna, "POST", "v1/privacy/blocked/$boris")
        server.call(anna, "POST", "v1/privacy/blocked/$vera")
        launch()
        click("Настройки")
        click("Чёрный список")
        assertShown("@boris")
        tag("unblock-$boris")
        waitUntil { compose.onAllNodes(hasText("@boris")).fetchSemanticsNodes().isEmpty() }
        assertShown("@vera")
        // Only vera is still blocked on the server.
        assertEquals(listOf(vera), server.call(anna, "GET", "v1/privacy/blocked").asJsonArray.map { it.asJsonObject["blocked_id"].asString })
        compose.onNodeWithTag("settingsBack").performClick()
        click("Конфиденциальность")
        // Phone visibility starts at everyone.
        assertShown("Все")
        click("Номер телефона")
        click("Никто")
        assertShown("Никто")
        // The choice reaches the server as "nobody".
        assertEquals("nobody", server.call(anna, "GET", "v1/privacy").asJsonObject["phone_visibility"].asString)
    }

    @Test
    fun aNotificationToggleIsKeptAndTwoFactorOnlyTellsItIsNotThereYet() {
        launch()
        click("Настройки")
        click("Уведомления")
        // Turns group notifications off.
        click("Группы")
        waitUntil { !NotificationPrefs(context).groupMessages }
        // Private message notifications stay on.
        assertTrue(NotificationPrefs(context).privateMessages)
        compose.onNodeWithTag("settingsBack").performClick()
        click("Безопасность")
        // The two-factor entry only opens a dialog.
        tag("twoFactor")
        waitUntil { compose.onAllNodes(isDialog()).fetchSemanticsNodes().isNotEmpty() }
    }
}
