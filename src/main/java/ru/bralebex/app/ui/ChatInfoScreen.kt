/*
 * Shows the info page for the chat open in the view model: a spinner while loading, the group page
 * when the chat type is "group" and group info has loaded, otherwise the peer's profile. Every
 * shown value is read from BralebexVm fields (chatInfoUser, chatInfoGroup, chatInfoMembers,
 * chatInfoInvites, chatInfoBans and the busy flags), and every action is a vm call. The
 * composables here keep only dialog state. In the group page, small state holders (manage, remove,
 * ban, confirm) open the matching dialog drawn after the list whenever they are non-null. The
 * manage dialog can pass its member to the ban holder, so one dialog leads straight into the next.
 * Buttons and role options follow the viewer's my_permissions and my_role.
 */
package ru.bralebex.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.bralebex.app.BralebexVm
import ru.bralebex.app.BuildConfig
import ru.bralebex.app.model.Chat
import ru.bralebex.app.model.GroupInfo
import ru.bralebex.app.model.GroupInvite
import ru.bralebex.app.model.GroupMember
import ru.bralebex.app.model.User
import ru.bralebex.app.searchGroupCandidates

/**
 * Chat info over the open chat (while vm.chatInfoOpen): the peer's profile with block/unblock, or
 * the group with its members, invite links, bans and the admin dialogs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatInfoScreen(vm: BralebexVm) {
    // With no current chat nothing is composed, not even the back handler, so a back press goes to
    // whatever handler is registered below this screen.
    val chat = vm.currentChat ?: return
    // The system back press and the top bar's navigation icon both get a ChatInfoCloseAction built
    // from the same vm, so both close the page the same way.
    BackHandler(onBack = ChatInfoCloseAction(vm))
    Scaffold(
        topBar = {
            TopAppBar(
                navigationIcon = { IconButton(ChatInfoCloseAction(vm)) { chatInfoBackIcon() } },
                title = { Text(if (chat.type == "group") "Информация о группе" else "Профиль") },
            )
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            val group = vm.chatInfoGroup
            val user = vm.chatInfoUser
            // The loading flag wins over any loaded data. A group chat whose group info is still
            // null falls through to the user branch, and if the user is null as well the box stays
            // empty.
            when {
                vm.chatInfoLoading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                chat.type == "group" && group != null -> GroupInfoContent(vm, chat, group)
                user != null -> UserInfoContent(vm, user)
            }
        }
    }
}

/** The peer's profile, contact status, common groups and the block state. */
@Composable
private fun UserInfoContent(vm: BralebexVm, user: User) {
    // Held with remember rather than rememberSaveable, so an open confirmation is lost on a
    // configuration change.
    var confirmBlock by remember { mutableStateOf(false) }
    val name = vm.displayNameForUser(user)
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Avatar(name, user.avatar_url, 96)
        Text(name, fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
        userPresenceText(user)?.let { Text(it, color = SecondaryText) }
        // Only an explicit true shows the line; a null status or a null is_contact hides it.
        if (vm.chatInfoContactStatus?.is_contact == true) Text("В ваших контактах", color = SecondaryText, fontSize = 13.sp)
        InfoLine("Телефон", user.phone)
        // A blank username counts as none and the line is skipped; otherwise it gets an @ prefix,
        // e.g. "ivan" becomes "@ivan".
        InfoLine("Имя пользователя", user.username?.takeIf { it.isNotBlank() }?.let { "@$it" })
        InfoLine("О себе", user.bio)
        InfoLine("Дата рождения", user.birth_date)
        if (vm.chatInfoCommonGroups.isNotEmpty()) {
            SectionHeader("Общие группы")
            vm.chatInfoCommonGroups.forEach { group ->
                Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Avatar(group.name ?: "Группа", group.avatar_url, 36)
                    Spacer(Modifier.width(10.dp))
                    Text(group.name ?: "Группа", maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        // Both buttons are disabled while vm.privacyActionBusy is set, so taps are ignored while
        // it stays set.
        if (vm.chatInfoPeerBlocked) {
            Text("Пользователь заблокирован", color = MaterialTheme.colorScheme.error)
            TextButton({ vm.unblockUser(user.id) }, enabled = !vm.privacyActionBusy) { Text("Разблокировать") }
        } else {
            // Blocking asks for confirmation first, while unblocking above runs at once.
            TextButton({ confirmBlock = true }, enabled = !vm.privacyActionBusy) { with(MainScreenLabels) { BlockButtonLabel() } }
        }
    }
    // The dialog sits outside the scrolling Column. Its confirm button clears the flag before
    // calling vm.blockUser, so the dialog closes on the same tap.
    if (confirmBlock) {
        AlertDialog(
            onDismissRequest = { confirmBlock = false },
            title = { MainScreenLabels.BlockUserQuestion() },
            text = { MainScreenLabels.PersonalMessagesBlockedNotice() },
            confirmButton = { TextButton({ confirmBlock = false; vm.blockUser(user.id) }) { with(MainScreenLabels) { BlockButtonLabel() } } },
            dismissButton = { TextButton({ confirmBlock = false }) { with(MainScreenLabels) { CancelButtonLabel() } } },
        )
    }
}

@Composable
private fun InfoLine(label: String, value: String?) {
    // A null or blank value emits nothing, so a missing profile field takes no row and adds no
    // extra spacing.
    if (value.isNullOrBlank()) return
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
        // The value comes first and the small grey label sits under it.
        Text(value)
        Text(label, color = SecondaryText, fontSize = 13.sp)
    }
}

/** The group: members, invite links, bans, leave/delete, and the dialogs the viewer's role allows. */
@Composable
private fun GroupInfoContent(vm: BralebexVm, chat: Chat, group: GroupInfo) {
    val context = LocalContext.current
    // manage, remove and ban are MutableState objects rather than delegated vars so they can be
    // passed to other functions that read and set them; a non-null member opens that holder's
    // dialog.
    val manage = remember { mutableStateOf<GroupMember?>(null) }
    val remove = remember { mutableStateOf<GroupMember?>(null) }
    val ban = remember { mutableStateOf<GroupMember?>(null) }
    var adding by remember { mutableStateOf(false) }
    var creatingInvite by remember { mutableStateOf(false) }
    // confirm is only ever set to "leave" or "delete" here, and it picks both the text and the
    // action of the shared confirmation dialog.
    var confirm by remember { mutableStateOf<String?>(null) }
    val members = vm.chatInfoMembers
    // Permissions are looked up by string key, and a missing key counts the same as false.
    val canInvite = group.my_permissions["invite_users"] == true
    LazyColumn(
        Modifier.fillMaxSize().background(Color(0xFFF1F3F4)),
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        item(key = "header") {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                Avatar(group.name ?: "Группа", group.avatar_url, 88)
                Text(group.name ?: "Группа", fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
                // The count is the size of the member list loaded into the vm.
                Text("Участников: ${members.size}", color = SecondaryText)
                group.description?.takeIf { it.isNotBlank() }?.let { Text(it) }
            }
        }
        // The add-participants row exists only with the add_members permission.
        if (group.my_permissions["add_members"] == true) {
            item(key = "add") {
                TextButton({ adding = true }) {
                    Icon(Icons.Default.PersonAdd, null)
                    Spacer(Modifier.width(8.dp))
                    MainScreenLabels.AddParticipantsLabel()
                }
            }
        }
        item(key = "h-members", content = membersHeader)
        // Member keys are "m-" plus the member id, so they cannot clash with fixed keys such as
        // "header" or "add". A member id appearing twice would give two items one key, which lazy
        // lists reject.
        items(members.size, ChatInfoItemsKeyLookup({ "m-" + (it as GroupMember).id }, members), ChatInfoItemsContentTypeLookup(ChatInfoItemsNullKey, members)) { index ->
            with(ChatInfoItemContent(members, vm, group, manage, remove)) { Item(index) }
        }
        // Only groups with a public_slug get this row; for example slug "team" gives INVITE_URL +
        // "g/team".
        group.public_slug?.let { slug ->
            item(key = "public") {
                val link = BuildConfig.INVITE_URL + "g/" + slug
                LinkRow(link, null) { IconButton({ context.copyPlainText("Ссылка на группу", link); context.toast("Ссылка скопирована") }) { copyGroupLinkIcon() } }
            }
        }
        // Invite rows need the invite_users permission. Copying puts the link on the clipboard and
        // then shows a toast.
        if (canInvite) inviteItems(vm, onCreate = { creatingInvite = true }) { link ->
            context.copyPlainText("Ссылка-приглашение", link)
            context.toast("Ссылка скопирована")
        }
        // The bans section, header included, is left out when the ban list is empty.
        if (vm.chatInfoBans.isNotEmpty()) {
            item(key = "h-bans") { SectionHeader("Заблокированные") }
            vm.chatInfoBans.forEach { entry ->
                item(key = "ban-" + entry.user_id) {
                    // First and last name are joined with a space. If both are missing or blank,
                    // the username is used, then a fixed word. For example, first name "Анна" with
                    // no last name gives "Анна".
                    val name = listOfNotNull(entry.user?.first_name, entry.user?.last_name).joinToString(" ").trim().ifBlank { entry.user?.username ?: "Пользователь" }
                    LinkRow(name, entry.reason?.takeIf { it.isNotBlank() }) {
                        // Unban is disabled while vm.groupMemberBusy is set, like the invite
                        // buttons.
                        TextButton({ vm.unbanGroupMember(entry.user_id) }, enabled = !vm.groupMemberBusy, content = unbanLabel)
                    }
                }
            }
        }
        // Any viewer can leave, but the delete row below is only added for the "owner" role.
        item(key = "leave") {
            TextButton({ confirm = "leave" }) { ExitIcon(); Spacer(Modifier.width(8.dp)); LeaveGroupText() }
        }
        if (group.my_role == "owner") {
            item(key = "delete") {
                TextButton({ confirm = "delete" }) { DeleteChatIcon(); Spacer(Modifier.width(8.dp)); Text("Удалить группу", color = MaterialTheme.colorScheme.error) }
            }
        }
    }
    // ManageMemberDialog also gets the ban holder, so its ban button can close the manage dialog
    // and open the ban dialog below in one step.
    manage.value?.let { ManageMemberDialog(vm, group, it, manage, ban) }
    ban.value?.let { member ->
        var reason by remember(member.id) { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { ban.value = null },
            title = { Text(memberName(vm, member)) },
            text = { OutlinedTextField(reason, { reason = it }, label = { MainScreenLabels.BlockReasonLabel() }) },
            confirmButton = { TextButton({ ban.value = null; vm.banGroupMember(member, reason) }) { with(MainScreenLabels) { BlockInGroupButtonLabel() } } },
            dismissButton = { TextButton({ ban.value = null }) { BanCancelLabel() } },
        )
    }
    remove.value?.let { member ->
        AlertDialog(
            onDismissRequest = { remove.value = null },
            title = { MainScreenLabels.DeleteParticipantQuestion() },
            text = { Text(memberName(vm, member)) },
            confirmButton = { TextButton({ remove.value = null; vm.removeGroupMember(member) }) { with(MainScreenLabels) { DeleteButtonLabel() } } },
            dismissButton = { TextButton({ remove.value = null }) { RemoveMemberCancelLabel() } },
        )
    }
    // Both dialogs close themselves through the onDone lambda, which resets their flag.
    if (adding) AddMembersDialog(vm) { adding = false }
    if (creatingInvite) NewInviteDialog(vm) { creatingInvite = false }
    confirm?.let { kind ->
        AlertDialog(
            onDismissRequest = { confirm = null },
            title = { Text(group.name ?: "Группа") },
            text = { Text(if (kind == "leave") "Покинуть группу?" else "Удалить группу у всех участников?") },
            confirmButton = {
                TextButton({
                    // kind was captured when the dialog was built, so clearing confirm first does
                    // not change which action runs.
                    confirm = null
                    if (kind == "leave") vm.leaveGroup(chat) else vm.deleteGroup(chat)
                }) { ConfirmText() }
            },
            dismissButton = { TextButton({ confirm = null }) { CancelText() } },
        )
    }
}

/** The group's active invite links with copy and revoke, and the button that makes a new one. */
private fun LazyListScope.inviteItems(vm: BralebexVm, onCreate: () -> Unit, onCopy: (String) -> Unit) {
    item(key = "h-invites") { SectionHeader("Ссылки-приглашения") }
    // Invites with a non-null revoked_at are hidden. Emptiness is not checked, so the header and
    // the new-invite button appear even with no active links.
    vm.chatInfoInvites.filter { it.revoked_at == null }.forEach { invite ->
        item(key = "invite-" + invite.id) {
            val link = inviteLink(invite)
            LinkRow(link, inviteSummary(invite)) {
                IconButton({ onCopy(link) }) { copyInviteLinkIcon() }
                TextButton({ vm.revokeGroupInvite(invite) }, enabled = !vm.groupMemberBusy, content = revokeInviteLabel)
            }
        }
    }
    // Creating a link is disabled while vm.groupMemberBusy is set.
    item(key = "new-invite") { TextButton(onCreate, enabled = !vm.groupMemberBusy, content = createInviteLabel) }
}

/** The link of [invite] under BuildConfig.INVITE_URL (join/<token>), the server's url when it gives one. */
internal fun inviteLink(invite: GroupInvite): String = invite.url.ifBlank { BuildConfig.INVITE_URL + "join/" + invite.token }

/**
 * For example, usage_count 3, usage_limit 10 and no expiry give "Входов: 3 из 10". With an expiry,
 * a second part "до <date>" is joined with " · ".
 */
private fun inviteSummary(invite: GroupInvite): String = listOfNotNull(
    "Входов: ${invite.usage_count}" + (invite.usage_limit?.let { " из $it" } ?: ""),
    invite.expires_at?.let { "до " + scheduledDateLabel(parseIsoMs(it)) },
).joinToString(" · ")

@Composable
private fun LinkRow(text: String, subtitle: String?, trailing: @Composable RowScope.() -> Unit) {
    Surface(shape = RoundedCornerShape(18.dp), color = Color.White) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The weighted column takes the width the trailing buttons leave, so the buttons keep
            // their size and long text is cut with an ellipsis.
            Column(Modifier.weight(1f)) {
                Text(text, maxLines = 1, overflow = TextOverflow.Ellipsis)
                subtitle?.let { Text(it, color = SecondaryText, fontSize = 13.sp) }
            }
            trailing()
        }
    }
}

/**
 * The viewer's local contact name wins. Otherwise the same name fallback as the ban rows applies.
 */
private fun memberName(vm: BralebexVm, member: GroupMember): String =
    vm.localContactNameForUser(member.id)
        ?: listOfNotNull(member.first_name, member.last_name).joinToString(" ").trim().ifBlank { member.username ?: "Пользователь" }

/** The roles the viewer may give (the server's rules), and the way to ban the member from the group. */
@Composable
private fun ManageMemberDialog(vm: BralebexVm, group: GroupInfo, member: GroupMember, manage: MutableState<GroupMember?>, ban: MutableState<GroupMember?>) {
    // The selection starts at the member's current role and resets when the dialog shows another
    // member.
    var role by remember(member.id) { mutableStateOf(member.role) }
    // An owner may assign admin, moderator or member, and an admin only moderator or member. Any
    // other role gets no options, and "owner" is never offered.
    val roles = when (group.my_role) {
        "owner" -> listOf("admin", "moderator", "member")
        "admin" -> listOf("moderator", "member")
        else -> emptyList()
    }
    AlertDialog(
        onDismissRequest = { manage.value = null },
        title = { Text(memberName(vm, member)) },
        text = {
            Column {
                roles.forEach { option ->
                    Row(Modifier.fillMaxWidth().clickable { role = option }, verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(role == option, { role = option })
                        Text(groupRoleLabel(option))
                    }
                }
                // The ban button appears only with the ban_members permission, whatever the
                // viewer's role.
                if (group.my_permissions["ban_members"] == true) {
                    TextButton({ manage.value = null; ban.value = member }) { with(MainScreenLabels) { BlockInGroupButtonLabel() } }
                }
            }
        },
        confirmButton = {
            TextButton({
                manage.value = null
                // Saving always closes the dialog, but it calls the vm only when the role changed,
                // so picking the current role sends nothing.
                if (role != member.role) vm.setGroupMemberRole(member, role)
            }) { with(MainScreenLabels) { SaveButtonLabel() } }
        },
        dismissButton = { TextButton({ manage.value = null }) { with(MainScreenLabels) { CancelConfirmLabel() } } },
    )
}

/** People found by name or @username who are not members yet; a tap adds one. */
@Composable
private fun AddMembersDialog(vm: BralebexVm, onDone: () -> Unit) {
    // The query is not saved, so reopening the dialog starts with an empty search.
    var query by remember { mutableStateOf("") }
    // A new query cancels the search still running for the previous one.
    LaunchedEffect(query) { vm.searchGroupCandidates(query) }
    AlertDialog(
        onDismissRequest = onDone,
        title = { MainScreenLabels.AddParticipantsLabel() },
        text = {
            Column {
                OutlinedTextField(query, { query = it }, label = { MainScreenLabels.NameOrUsernameLabel() }, singleLine = true, modifier = Modifier.fillMaxWidth())
                // The results come from vm.groupUserSearchResults, which the search effect above
                // fills, and the list is capped at 320 dp high.
                val found = vm.groupUserSearchResults
                LazyColumn(Modifier.heightIn(max = 320.dp)) {
                    items(found.size, AddMemberCandidatesKeyLookup({ (it as User).id }, found), AddMemberCandidatesContentTypeLookup(AddMemberCandidatesNullKey, found)) {
                        AddMemberCandidateItem(it, found, vm)
                    }
                }
            }
        },
        confirmButton = { TextButton(onDone) { with(MainScreenLabels) { ReadyButtonLabel() } } },
    )
}

/** A new invite link: hours until it expires and how many may enter, 0 meaning no limit. */
@Composable
private fun NewInviteDialog(vm: BralebexVm, onDone: () -> Unit) {
    // Both fields start at "0", which the create step treats as no expiry and no limit.
    var hours by remember { mutableStateOf("0") }
    var limit by remember { mutableStateOf("0") }
    val number = KeyboardOptions(keyboardType = KeyboardType.Number)
    AlertDialog(
        onDismissRequest = onDone,
        title = { MainScreenLabels.NewInviteLinkLabel() },
        text = {
            Column {
                // Anything typed or pasted is reduced to digits, e.g. "1a2" becomes "12".
                OutlinedTextField(hours, { hours = it.filter(Char::isDigit) }, label = { MainScreenLabels.ExpirationLabel() }, singleLine = true, keyboardOptions = number)
                OutlinedTextField(limit, { limit = it.filter(Char::isDigit) }, label = { MainScreenLabels.EntryLimitLabel() }, singleLine = true, keyboardOptions = number)
            }
        },
        confirmButton = {
            TextButton({
                onDone()
                // The dialog closes before the request. Hours become seconds, e.g. "24" gives
                // 86400. An empty field or a zero gives null for either value, meaning no expiry
                // or no limit.
                vm.createGroupInvite(hours.toLongOrNull()?.takeIf { it > 0 }?.times(3600), limit.toIntOrNull()?.takeIf { it > 0 })
            }) { with(MainScreenLabels) { CreateButtonLabel() } }
        },
        dismissButton = { TextButton(onDone) { with(MainScreenLabels) { CancelActionLabel() } } },
    )
}

