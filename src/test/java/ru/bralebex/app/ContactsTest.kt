/*
 * Covers the new-chat screen (contacts, server people search, phonebook matches, SMS invitations,
 * group creation) and the info screen of a private chat with blocking. Phone contacts come from
 * PhonebookProvider, registered under the contacts authority with its rows set before it is built.
 * One row holds a user's phone written in another format, and one row matches no user. Results are
 * checked on screen, on BralebexVm, and through the server's stored contacts, groups and block
 * state.
 */
package ru.bralebex.app

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** New chat (contacts, search, phonebook, SMS invite, new group) and the chat info of a private chat. */
class ContactsTest : AppTest() {
    private lateinit var anna: String
    private lateinit var boris: String
    private lateinit var vera: String

    @Before
    fun seed() {
        anna = server.addUser("+79990001122", "secret-pass", "Анна", username = "anna")
        boris = server.addUser("+79990003344", "pass-boris", "Борис", username = "boris")
        vera = server.addUser("+79990005566", "pass-vera", "Вера", username = "vera")
        server.addUser("+79990009900", "pass-gleb", "Глеб", username = "gleb")
        server.openPrivateChat(boris, anna)
        // The first row is vera's number written with spaces and dashes, which still has to match
        // the account. The second row belongs to no user on the server.
        PhonebookProvider.rows = listOf("Верочка" to "+7 999 000-55-66", "Дима" to "+79990007788")
        // Registered under ContactsContract.AUTHORITY, so the app's phonebook queries reach this
        // provider.
        Robolectric.setupContentProvider(PhonebookProvider::class.java, ContactsContract.AUTHORITY)
        storeSession(anna)
    }

    private fun vm() = onActivity { ViewModelProvider(it)[BralebexVm::class.java] }
    private fun grantContacts() = shadowOf(context as Application).grantPermissions(Manifest.permission.READ_CONTACTS)
    /**
     * Limits the match to a dialog, where the confirm button shares its label with the action that
     * opened the dialog.
     */
    private fun inDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog()))
    /**
     * Scrolls the first scrollable container found, so it expects one list on screen.
     */
    private fun scrollTo(text: String) = compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(text))

    @Test
    fun newChatShowsContactsServerPeopleAndPhonebookMatchesAndOpensTheChat() {
        launch()
        click("Контакты")
        assertShown("Контакты Bralebex")
        assertShown("Борис")
        // gleb is in neither the user's contacts nor the user's chats, so this hit comes from the
        // server people search.
        compose.onNodeWithTag("contactSearch").performTextReplacement("gleb")
        assertShown("В Bralebex")
        assertShown("Глеб")
        compose.onNodeWithTag("contactSearch").performTextReplacement("")
        grantContacts()
        scrollTo("Разрешить доступ к контактам телефона")
        click("Разрешить доступ к контактам телефона")
        scrollTo("Дима")
        assertShown("Телефонная книга")
        waitUntil { vm().contacts.any { it.user.id == vera } }
        // Matching the phonebook saves vera as a server contact under the phonebook name.
        assertEquals("Верочка", server.call(anna, "GET", "v1/contacts").asJsonArray.single { it.asJsonObject["id"].asString == vera }.asJsonObject["label"].asString)
        click("Верочка")
        waitUntil { vm().currentChat?.peer_id == vera }
        // The opened chat then carries the contact's label as its name.
        assertEquals("Верочка", vm().currentChat?.name)
    }

    @Test
    fun aPhoneThatNoUserHasIsOfferedAnSmsInvitation() {
        grantContacts()
        launch()
        click("Контакты")
        click("Пригласить друзей")
        compose.onNodeWithTag("phonebookSearch").performTextReplacement("7788")
        click("Дима")
        assertShown("Пользователь не найден")
        assertShown("Дима · +79990007788")
        inDialog("Пригласить").performClick()
        val started = shadowOf(context as Application)
        // Walks the activities started so far, skipping any other kind, to the SMS composer. first
        // throws if the queue runs out without one.
        val sms = generateSequence { started.nextStartedActivity }.first { it.action == Intent.ACTION_SENDTO }
        assertEquals(Uri.parse("smsto:+79990007788"), sms.data)
        // The body must carry the invite address from the build configuration.
        assertTrue(sms.getStringExtra("sms_body")!!.contains(BuildConfig.INVITE_URL))
        assertGone("Пользователь не найден")
        // The filter matches on name, so the other row drops out and the matching contact opens
        // that user's chat.
        compose.onNodeWithTag("phonebookSearch").performTextReplacement("Веро")
        assertGone("Дима")
        click("Верочка")
        waitUntil { vm().currentChat?.peer_id == vera }
    }

    @Test
    fun aNewGroupIsCreatedAndOpens() {
        launch()
        click("Контакты")
        click("Новая группа")
        type("Название группы", "Поход")
        inDialog("Создать").performClick()
        waitUntil { vm().currentChat?.name == "Поход" }
        // The creator of the group gets the owner role on the server.
        assertEquals("group", vm().currentChat?.type)
        assertEquals("owner", server.call(anna, "GET", "v1/groups/${vm().currentChat!!.id}").asJsonObject["my_role"].asString)
    }

    @Test
    fun privateChatInfoShowsTheProfileAndCommonGroupsAndKeepsTheBlockUntilUnblocked() {
        // A shared group and a saved contact give the info screen its common-groups and contact
        // lines.
        server.createGroup(anna, "Поход", listOf(boris))
        server.call(anna, "POST", "v1/contacts/$boris")
        launch()
        click("Борис")
        openChatInfo()
        assertShown("@boris")
        assertShown("В ваших контактах")
        assertShown("Общие группы")
        assertShown("Поход")
        click("Заблокировать")
        assertShown("Заблокировать пользователя?")
        inDialog("Заблокировать").performClick()
        assertShown("Пользователь заблокирован")
        assertTrue(server.call(anna, "GET", "v1/privacy/blocked/$boris").asJsonObject["blocked"].asBoolean)
        compose.onNode(androidx.compose.ui.test.hasContentDescription("Назад")).performClick()
        // Closing and reopening the info shows that the blocked state is loaded again, not just
        // kept on screen.
        waitUntil { !vm().chatInfoOpen }
        openChatInfo()
        assertShown("Пользователь заблокирован")
        click("Разблокировать")
        assertShown("Заблокировать")
        assertGone("Пользователь заблокирован")
        assertTrue(!server.call(anna, "GET", "v1/privacy/blocked/$boris").asJsonObject["blocked"].asBoolean)
    }

    /** The chat screen's title opens the info. */
    private fun openChatInfo() {
        // The title is tapped only once the chat is open, because the same name also labels the
        // row in the chat list.
        waitUntil { vm().currentChat != null }
        click("Борис")
    }
}

/** The phonebook as ContactsContract's provider serves it: one phone row per contact. */
class PhonebookProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * Ignores the URI, projection, selection and sort, and returns every row with contact ids
     * numbered from 1 and no normalized number.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
        MatrixCursor(arrayOf(Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.NORMALIZED_NUMBER)).apply {
            rows.forEachIndexed { i, (name, phone) -> addRow(arrayOf(i + 1L, name, phone, null)) }
        }
    /**
     * Read-only: it reports no type, inserts nothing, and deletes or updates no rows.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        /**
         * Static, so the test can set the rows before Robolectric builds the provider.
         */
        var rows: List<Pair<String, String>> = emptyList()
    }
}
