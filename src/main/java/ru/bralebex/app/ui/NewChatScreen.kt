/*
 * Switches between two pages, the searchable new-chat list and a full-screen phonebook invite
 * page, and can lay a new-group dialog over either. The query typed on the list page feeds two
 * paths at once: a server search through the view model and local filtering of contacts, search
 * results and the phonebook in newChatItems. The READ_CONTACTS flag starts from a permission
 * check, changes only through the launcher result, and syncing device contacts follows it. List
 * items carry section prefixes in their keys so the same id can appear in more than one section
 * without a key clash.
 */
package ru.bralebex.app.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GroupAdd
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.bralebex.app.BralebexVm
import ru.bralebex.app.data.DevicePhoneContact
import ru.bralebex.app.data.matchesQuery
import ru.bralebex.app.migBlue
import ru.bralebex.app.model.User
import ru.bralebex.app.showError
import ru.bralebex.app.userDisplayName

/**
 * The new-chat screen (RootScreen.NEW_CHAT): Bralebex contacts, people found on the server, the
 * phonebook once READ_CONTACTS is granted, a new group, and the invite-friends page.
 */
@Composable
fun NewChatScreen(vm: BralebexVm) {
    val context = LocalContext.current
    // These three survive configuration changes through rememberSaveable, so rotation keeps the
    // open page, the dialog and the typed query.
    var inviting by rememberSaveable { mutableStateOf(false) }
    var newGroup by rememberSaveable { mutableStateOf(false) }
    var query by rememberSaveable { mutableStateOf("") }
    // Read once when first composed; afterwards only the permission launcher's result changes it.
    var contactsAllowed by remember { mutableStateOf(hasContactsPermission(context)) }
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        contactsAllowed = granted
        if (!granted) vm.showError("Нет доступа к контактам телефона")
    }
    val allowContacts = { permission.launch(Manifest.permission.READ_CONTACTS) }
    // Keyed on the flag, so the sync runs on entry when access is already granted and again when a
    // grant arrives; false never triggers it.
    LaunchedEffect(contactsAllowed) { if (contactsAllowed) vm.syncDeviceContacts(context) }
    // Restarts on every query change, including the empty string, cancelling the previous run if
    // it is still suspended.
    LaunchedEffect(query) { vm.searchUsersOnly(query) }
    if (inviting) {
        // Registered only while the invite page is showing, so system back returns to the list
        // instead of leaving the screen.
        BackHandler { inviting = false }
        InviteContactsPage(vm, contactsAllowed, allowContacts) { inviting = false }
    } else {
        Scaffold(topBar = { ContactsTopAppBar() }) { padding ->
            LazyColumn(Modifier.fillMaxSize().padding(padding)) {
                item(key = "search") {
                    OutlinedTextField(
                        value = query,
                        onValueChange = { query = it },
                        placeholder = { ContactSearchText() },
                        leadingIcon = { ContactSearchIcon() },
                        trailingIcon = { if (query.isNotEmpty()) IconButton({ query = "" }) { CloseIcon() } },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp).testTag("contactSearch"),
                    )
                }
                // Only the filtering sees the trimmed query; the search effect above gets the raw
                // text, so "  ann " filters as "ann".
                newChatItems(vm, query.trim(), contactsAllowed, allowContacts, onNewGroup = { newGroup = true }, onInvite = { inviting = true })
            }
        }
    }
    // Outside the if/else, so the dialog can appear over either page.
    if (newGroup) {
        // Created inside the if block, so the name starts empty each time the dialog opens.
        var title by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { newGroup = false },
            title = { NewGroupText() },
            text = { OutlinedTextField(title, { title = it }, label = { GroupNameText() }, singleLine = true) },
            confirmButton = { TextButton({ newGroup = false; vm.createGroup(title) }, enabled = title.isNotBlank()) { CreateButtonText() } },
            dismissButton = { TextButton({ newGroup = false }) { CancelButtonText() } },
        )
    }
}

/** Contacts and people that match [q] (all contacts when blank), then the phonebook or the button that asks for it. */
private fun LazyListScope.newChatItems(
    vm: BralebexVm,
    q: String,
    contactsAllowed: Boolean,
    onAllowContacts: () -> Unit,
    onNewGroup: () -> Unit,
    onInvite: () -> Unit,
) {
    // Action rows appear only with an empty query.
    if (q.isEmpty()) {
        item(key = "new-group") { NewChatActionRow(Icons.Default.GroupAdd, { NewGroupText() }, onNewGroup) }
        item(key = "invite") { NewChatActionRow(Icons.Default.Sms, { InviteFriendsText() }, onInvite) }
    }
    // distinctBy keeps the first occurrence, so a user in both contacts and recents shows once,
    // taken from contacts.
    val contacts = (vm.contacts.map { it.user } + vm.recentContacts.map { it.user }).distinctBy { it.id }
        .filter { q.isEmpty() || userMatches(vm, it, q) }
    if (contacts.isNotEmpty()) {
        item(key = "h-contacts") { ContactsSectionHeader() }
        // Keys get a "c-" prefix so the same user id used under another section still has a unique
        // key.
        items(contacts.size, NewChatKeyAt({ "c-" + it.id }, contacts), NewChatContentTypeAt(NewChatUserDefaultContentType, contacts)) {
            NewChatUserItem(contacts, vm)(this, it)
        }
    }
    // Server results are used only from two characters on: "a" gives none, "an" does. Users
    // already listed under contacts are dropped.
    val found = if (q.length < 2) emptyList() else vm.userSearchResults.filter { user -> contacts.none { it.id == user.id } }
    if (found.isNotEmpty()) {
        item(key = "h-found") { BralebexSectionHeader() }
        items(found.size, NewChatKeyAt({ "u-" + it.id }, found), NewChatContentTypeAt(NewChatUserDefaultContentType, found)) {
            NewChatUserItem(found, vm)(this, it)
        }
    }
    // Without permission the phonebook section is skipped even if device contacts are already
    // held.
    val phonebook = if (contactsAllowed) vm.deviceContacts.filter { it.matchesQuery(q) } else emptyList()
    if (phonebook.isNotEmpty()) {
        item(key = "h-phonebook") { PhoneBookSectionHeader() }
        items(phonebook.size, NewChatContactKeyAt({ "p-" + it.id }, phonebook), NewChatContactContentTypeAt(NewChatDefaultContentType, phonebook)) {
            NewChatContactItem(phonebook, vm)(this, it)
        }
    }
    when {
        // when takes the first true branch: with no permission and an empty query the allow button
        // wins over the spinner, and "nothing found" never shows while a search is busy.
        !contactsAllowed && q.isEmpty() -> item(key = "allow") { AllowContactsButton(onAllowContacts) }
        vm.searchBusy -> item(key = "loading") { LoadingIndicatorItem() }
        // Needs a non-empty query and all three sections empty.
        q.isNotEmpty() && contacts.isEmpty() && found.isEmpty() && phonebook.isEmpty() -> item(key = "empty") { NothingFoundItem() }
    }
}

/** Phonebook name, display name or username containing [q]. */
private fun userMatches(vm: BralebexVm, user: User, q: String): Boolean =
    listOfNotNull(vm.localContactNameForUser(user.id), userDisplayName(user), user.username).any { it.contains(q.removePrefix("@"), ignoreCase = true) }

/**
 * The phonebook to invite from: a tap opens the chat when the number has an account, otherwise
 * offers an SMS invitation (the invite candidate dialog).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun InviteContactsPage(vm: BralebexVm, contactsAllowed: Boolean, onAllowContacts: () -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    var query by rememberSaveable { mutableStateOf("") }
    // Plain remember, so the phonebook is loaded again each time the page is entered.
    var phonebook by remember { mutableStateOf<List<DevicePhoneContact>>(emptyList()) }
    LaunchedEffect(contactsAllowed) {
        // Loaded on the IO dispatcher; any exception yields an empty list instead of crashing the
        // page.
        if (contactsAllowed) phonebook = runCatching { withContext(Dispatchers.IO) { DeviceContactsLoader(context)(this) } }.getOrDefault(emptyList())
    }
    // Refiltered on every recomposition from the loaded list.
    val shown = phonebook.filter { it.matchesQuery(query) }
    // Each tap goes through openDeviceContact with the contact's phone and name.
    val onInvite = { contact: DevicePhoneContact -> vm.openDeviceContact(contact.phone, contact.name) }
    Scaffold(
        topBar = {
            TopAppBar(
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White),
                navigationIcon = { IconButton(onBack) { BackIcon() } },
                title = {
                    TextField(
                        value = query,
                        onValueChange = { query = it },
                        placeholder = { SearchPhoneBookText() },
                        leadingIcon = { SearchIcon() },
                        singleLine = true,
                        colors = TextFieldDefaults.colors(
                            focusedContainerColor = Color.Transparent, unfocusedContainerColor = Color.Transparent,
                            focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent,
                        ),
                        modifier = Modifier.fillMaxWidth().testTag("phonebookSearch"),
                    )
                },
            )
        },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            item(key = "hint") { ContactPickerHintItem() }
            // The hint stays on top; the allow button follows it only while access is missing.
            if (!contactsAllowed) item(key = "allow") { AllowContactsButton(onAllowContacts) }
            // Raw contact ids serve as keys here because this list has a single section.
            items(shown.size, InviteContactsKeyAt({ it.id }, shown), InviteContactsContentTypeAt(InviteContactsDefaultContentType, shown)) {
                InviteContactItem(shown, onInvite)(this, it)
            }
            // Gated on permission, so without access only the allow button shows, not the empty
            // message.
            if (contactsAllowed && shown.isEmpty()) item(key = "empty") { NothingFoundItem() }
        }
    }
}

@Composable
private fun AllowContactsButton(onClick: () -> Unit) {
    // Full width with 14.dp side padding, used by both pages.
    OutlinedButton(onClick, Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp)) { AllowContactsButtonContent() }
}

@Composable
private fun NewChatActionRow(icon: ImageVector, label: @Composable () -> Unit, onClick: () -> Unit) {
    // clickable comes before padding, so the whole padded row is the tap target.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 18.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Decorative icon; the label next to it carries the meaning.
        Icon(icon, contentDescription = null, tint = migBlue)
        Spacer(Modifier.width(20.dp))
        // The label slot is any composable, so its Text picks up the blue semibold style from
        // here.
        ProvideTextStyle(MaterialTheme.typography.bodyLarge.copy(color = migBlue, fontWeight = FontWeight.SemiBold)) { label() }
    }
}

/**
 * True only for PERMISSION_GRANTED; a denied permission gives false.
 */
private fun hasContactsPermission(context: Context): Boolean =
    ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
