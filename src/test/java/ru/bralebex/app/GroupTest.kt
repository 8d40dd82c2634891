/*
 * UI tests for group chat info and for user and invite links, run against the test server from the
 * base class. Each test stores a session before launch so the app starts signed in, or launches
 * with an ACTION_VIEW intent carrying a link. It then drives the Compose screens and checks the
 * result three ways: on screen, in the activity's BralebexVm, and through the server's REST calls.
 * openGroupInfoAs reaches group info in a fixed order. It taps the group in the chat list, waits
 * for the open chat in the view model, then taps the group title again to open the info screen.
 */
package ru.bralebex.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** Group chat info (members, roles, bans, invite links, leaving) and app links (user and group cards). */
class GroupTest : AppTest() {
    private lateinit var anna: String
    private lateinit var boris: String
    private lateinit var vera: String
    private lateinit var gleb: String
    /**
     * Ids returned by the server. The group is owned by anna with boris and vera as members, and
     * gleb starts outside it so tests can add him or let him join by invite.
     */
    private lateinit var group: String

    /**
     * Runs before every test, so each test starts from the same four users and one group.
     */
    @Before
    fun seed() {
        anna = server.addUser("+79990001122", "secret-pass", "Анна", username = "anna")
        boris = server.addUser("+79990003344", "pass-boris", "Борис", username = "boris")
        vera = server.addUser("+79990005566", "pass-vera", "Вера", username = "vera")
        gleb = server.addUser("+79990009900", "pass-gleb", "Глеб", username = "gleb")
        group = server.createGroup(anna, "Поход", listOf(boris, vera))
    }

    /**
     * Fetches the activity's own BralebexVm, the same instance the UI reads, so tests can wait on
     * its state instead of on rendering.
     */
    private fun vm() = onActivity { ViewModelProvider(it)[BralebexVm::class.java] }
    /**
     * Dialog confirm buttons can repeat the label of the menu item that opened them, so the match
     * is limited to nodes under a dialog root.
     */
    private fun inDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog()))
    /**
     * Scrolls the first scrollable node on screen, so rows of a lazy list exist in the tree before
     * they are matched.
     */
    private fun scrollTo(text: String) = compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(text))
    /**
     * Member id to role as the owner sees it; a user missing from the map is not a member.
     */
    private fun members() = server.call(anna, "GET", "v1/groups/$group/members").asJsonArray.associate { it.asJsonObject["id"].asString to it.asJsonObject["role"].asString }

    /** The button described [description] in the member row of [name]. */
    private fun memberButton(description: String, name: String) {
        // Scrolls first because a row that is off screen in a lazy list is not composed and could
        // not be matched.
        scrollTo(name)
        // Picks the button whose parent also holds the name text, so only the button in that
        // member's own row matches.
        compose.onNode(hasContentDescription(description) and hasParent(hasAnyChild(hasText(name)))).performClick()
    }

    private fun openGroupInfo() = openGroupInfoAs(anna)

    /** With [canPin] set, first taps the user's own message in the group and checks whether its action bar offers pinning. */
    private fun openGroupInfoAs(userId: String, canPin: Boolean? = null) {
        // Sent through the server before launch, so the message is already in the chat history
        // when the chat opens.
        if (canPin != null) server.sendMessage(userId, group, "Сбор: $userId")
        storeSession(userId)
        launch()
        click("Поход")
        // Waits for the view model to hold the open chat before the next tap, which is on the
        // chat's title.
        waitUntil { vm().currentChat != null }
        if (canPin != null) {
            // The action bar is checked only after the group info has loaded in the view model.
            waitUntil { vm().chatInfoGroup != null }
            waitFor("Сбор: $userId")
            // The unmerged tree is used so the tap lands on the message text node itself.
            compose.onAllNodes(hasText("Сбор: $userId"), useUnmergedTree = true)[0].performClick()
            // The copy action appears once the message's action bar is open, so its presence marks
            // that the bar has opened.
            assertShown("Копировать")
            // Pinning is offered exactly when canPin is true: false for the plain member, true for
            // the admin.
            assertEquals(canPin, compose.onAllNodes(hasContentDescription("Закрепить")).fetchSemanticsNodes().isNotEmpty())
        }
        // The second tap on the group's name opens its info screen, and the members header
        // confirms it opened.
        click("Поход")
        assertShown("Участники")
    }

    @Test
    fun groupInfoAddsAMemberChangesARoleBansAndUnbansAndRemoves() {
        openGroupInfo()
        assertShown("Борис")
        click("Добавить участников")
        type("Имя или @username", "gleb")
        click("@gleb")
        click("Готово")
        // The added member shows in the view model list before its row is scrolled to.
        waitUntil { vm().chatInfoMembers.any { it.id == gleb } }
        scrollTo("Глеб")
        memberButton("Управление участником", "Борис")
        click("администратор")
        click("Сохранить")
        assertShown("администратор")
        // The role chosen in the UI is stored by the server as "admin".
        assertEquals("admin", members()[boris])
        memberButton("Управление участником", "Вера")
        click("Заблокировать в группе")
        type("Причина блокировки (необязательно)", "спам")
        // The confirm button carries the same label as the menu item, hence inDialog.
        inDialog("Заблокировать в группе").performClick()
        // The ban reason row appears only after the view model's ban list is filled.
        waitUntil { vm().chatInfoBans.isNotEmpty() }
        scrollTo("спам")
        assertShown("Заблокированные")
        // A banned user is no longer listed as a member.
        assertTrue(vera !in members())
        click("Разбанить")
        // The bans section disappears once its list is empty.
        waitUntil { compose.onAllNodes(hasText("Заблокированные")).fetchSemanticsNodes().isEmpty() }
        assertEquals(0, server.call(anna, "GET", "v1/groups/$group/bans").asJsonArray.size())
        memberButton("Удалить участника", "Глеб")
        assertShown("Удалить участника?")
        inDialog("Удалить").performClick()
        waitUntil { vm().chatInfoMembers.none { it.id == gleb } }
        assertGone("Глеб")
        assertTrue(gleb !in members())
    }

    @Test
    fun inviteLinksAreCreatedWithALimitAndRevokedThenTheOwnerLeaves() {
        openGroupInfo()
        scrollTo("Создать")
        click("Создать")
        // A limit of 5 joins; the field's hint says 0 means no limit.
        type("Лимит входов (0 = без лимита)", "5")
        type("Срок, часов (0 = без срока)", "24")
        inDialog("Создать").performClick()
        waitUntil { vm().chatInfoInvites.isNotEmpty() }
        // The new link's row reads 0 of 5 joins, since nobody has used it yet.
        compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText("Входов: 0 из 5", substring = true))
        // Exactly one invite must exist on the server, the one just created.
        val invite = server.call(anna, "GET", "v1/groups/$group/invites").asJsonArray.single().asJsonObject
        assertEquals(5, invite["usage_limit"].asInt)
        assertShown(invite["url"].asString)
        // Invite URLs are built from BuildConfig.INVITE_URL followed by "join/".
        assertTrue(invite["url"].asString.startsWith(BuildConfig.INVITE_URL + "join/"))
        click("Отозвать")
        // Revoking removes the link's URL from the screen.
        waitUntil { compose.onAllNodes(hasText(invite["url"].asString)).fetchSemanticsNodes().isEmpty() }
        scrollTo("Покинуть группу")
        click("Покинуть группу")
        click("Подтвердить")
        // Leaving the group closes the open chat.
        waitUntil { vm().currentChat == null }
        assertGone("Поход")
        // Checked as boris, because anna is no longer a member.
        assertTrue(anna !in server.call(boris, "GET", "v1/groups/$group/members").asJsonArray.map { it.asJsonObject["id"].asString })
    }

    @Test
    fun aMemberManagesNobodyButSeesTheLinkItMakesAndAnAdminCannotTouchTheOwner() {
        // Promotes boris to admin through the server before the UI runs, so only the roles under
        // test differ.
        server.call(anna, "PATCH", "v1/groups/$group/members/$boris", mapOf("role" to "admin"))
        // vera is a plain member, so the action bar must not offer pinning.
        openGroupInfoAs(vera, canPin = false)
        compose.onNode(hasContentDescription("Управление участником")).assertDoesNotExist()
        compose.onNode(hasContentDescription("Удалить участника")).assertDoesNotExist()
        scrollTo("Создать")
        click("Создать")
        // Confirms the dialog with its default values.
        inDialog("Создать").performClick()
        waitUntil { vm().chatInfoInvites.isNotEmpty() }
        compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(BuildConfig.INVITE_URL + "join/", substring = true))
        // Closes the app so the same group can be reopened under another user's session.
        closeApp()
        openGroupInfoAs(boris, canPin = true)
        scrollTo("Вера")
        // Of the three members, the owner anna, boris himself and vera, only vera's row offers
        // removal to admin boris, so the count is 1.
        assertEquals(1, compose.onAllNodes(hasContentDescription("Удалить участника")).fetchSemanticsNodes().size)
        memberButton("Управление участником", "Вера")
        inDialog("модератор").assertExists()
        // An admin may make someone a moderator but not an admin.
        inDialog("администратор").assertDoesNotExist()
        inDialog("Заблокировать в группе").assertExists()
    }

    @Test
    fun aUserLinkOpensTheCardAndWriteOpensTheChat() {
        storeSession(anna)
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://chat.example/u/gleb")))
        assertShown("@gleb")
        click("Написать")
        waitUntil { vm().currentChat?.peer_id == gleb }
        // The pending link is cleared once it has been handled.
        assertNull(loadPendingAppLink(context))
    }

    @Test
    fun aGroupInviteLinkShowsTheCardAndJoinsTheGroupWhichOpens() {
        // An empty body creates the invite with no limit or expiry given.
        val url = server.call(anna, "POST", "v1/groups/$group/invites", emptyMap<String, Any>()).asJsonObject["url"].asString
        storeSession(gleb)
        launch(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        assertShown("Поход")
        // Counts the group's 3 members before gleb joins.
        assertShown("Участников: 3", substring = true)
        click("Вступить")
        waitUntil { vm().currentChat?.id == group }
        assertTrue(gleb in members())
    }

    @Test
    fun aRevokedInviteLinkSaysSo() {
        // The invite is created and then revoked before the app ever sees it.
        val invite = server.call(anna, "POST", "v1/groups/$group/invites", emptyMap<String, Any>()).asJsonObject
        server.call(anna, "DELETE", "v1/groups/$group/invites/${invite["id"].asString}")
        storeSession(gleb)
        launch(Intent(Intent.ACTION_VIEW, Uri.parse(invite["url"].asString)))
        assertShown("Приглашение недействительно или истекло")
    }

    @Test
    fun aLinkOpenedBeforeSignInWaitsThroughARelaunchAndOpensAfterSignIn() {
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://chat.example/u/gleb")))
        // The sign-in screen is shown instead of the user card.
        assertShown("Телефон или username")
        assertGone("@gleb")
        closeApp()
        // Relaunched with no intent, so the card shown after sign-in can only come from the saved
        // link.
        launch()
        type("Телефон или username", "anna")
        type("Пароль", "secret-pass")
        click("Войти")
        assertShown("@gleb")
        // The saved link is cleared once it has been opened.
        assertNull(loadPendingAppLink(context))
    }
}
