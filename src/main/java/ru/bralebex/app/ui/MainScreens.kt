/*
 * Builds the messenger's main Compose screens: the chat list with its global search and long-press
 * menu, the signed-in user's profile with edit and phone-change dialogs, the open chat, and its
 * scheduled-messages list, along with small label and icon pieces these screens share. The screens
 * read what they show from the BralebexVm passed in and send every user action back as a call on
 * it. Local UI state lives in remember or rememberSaveable holders. ChatScreen keys OpenChat by
 * chat id so that all per-chat state starts afresh. OpenChat then drives scrolling, highlighting
 * and in-chat search through LaunchedEffects over snapshotFlows of the list state and the view
 * model. Scheduling runs through ScheduleStep, from quick choices to a date and then a time, and
 * ends in epoch milliseconds handed to sendText.
 */
package ru.bralebex.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Contacts
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import ru.bralebex.app.migBlue
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import ru.bralebex.app.BralebexVm
import ru.bralebex.app.model.Chat
import ru.bralebex.app.model.canPinMessages
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.outlined.EmojiEmotions
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Surface
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import ru.bralebex.app.data.ChatAppearancePrefs
import ru.bralebex.app.loadScheduledMessages
import ru.bralebex.app.model.Attachment
import ru.bralebex.app.model.Message
import ru.bralebex.app.model.SearchMessage
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import ru.bralebex.app.updateOwnProfile
import ru.bralebex.app.userDisplayName

// Composable lambda bodies used as cached singletons for the main
// screens' labels, icons and dividers. SecondaryText is declared elsewhere
// in this file.

/** Grey of secondary text and icons (subtitles, times, hints). */
val SecondaryText = Color(0xFF7F8A93)

/**
 * Each piece below draws one fixed label or icon. Icons meant for the blue top bar are tinted
 * white. Icons with a null contentDescription sit next to a text label that already names the
 * action.
 */
@Composable
internal fun chatsText() = Text("Чаты")

@Composable
internal fun contactsIcon() = Icon(Icons.Default.Contacts, contentDescription = "Контакты")

@Composable
internal fun contactsText() = Text("Контакты")

@Composable
internal fun settingsIcon() = Icon(Icons.Default.Settings, contentDescription = "Настройки")

@Composable
internal fun settingsText() = Text("Настройки")

@Composable
internal fun profileText() = Text("Профиль")

/**
 * Navigation icon of the chat list in picker mode, where it cancels the pick instead of going
 * back.
 */
@Composable
internal fun cancelIcon() = Icon(Icons.Default.Close, contentDescription = "Отмена", tint = Color.White)

@Composable
internal fun searchIcon() = Icon(Icons.Default.Search, contentDescription = "Поиск", tint = Color.White)

@Composable
internal fun moreIcon() = Icon(Icons.Default.MoreVert, contentDescription = "Ещё", tint = Color.White)

@Composable
internal fun favoritesText() = Text("Избранное")

/**
 * Decorative leading icon of the favorites menu item; the item's text names the action, so no
 * description is given.
 */
@Composable
internal fun bookmarkIcon() = Icon(Icons.Default.Bookmark, contentDescription = null)

@Composable
internal fun refreshChatsText() = Text("Обновить чаты")

@Composable
internal fun refreshIcon() = Icon(Icons.Default.Refresh, contentDescription = null)

@Composable
internal fun createChatIcon() = Icon(Icons.Default.Edit, contentDescription = "Создать чат", tint = Color.White)

/**
 * Shown as the navigation icon while the chat list is searching; tapping it leaves search mode.
 */
@Composable
internal fun closeSearchIcon() = Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Закрыть поиск", tint = Color.White)

@Composable
internal fun clearIcon() = Icon(Icons.Default.Close, contentDescription = "Очистить", tint = Color.White)

/**
 * The archive icon is centered in a Box so it lines up with the other leading elements of the
 * archive row.
 */
@Composable
internal fun archiveBox() = Box(contentAlignment = Alignment.Center) {
    Icon(Icons.Default.Archive, contentDescription = null, tint = SecondaryText)
}

/**
 * The LazyItemScope receiver means this can only be called inside a lazy list item. The thick 5 dp
 * band visually separates the archive row from the active chats above it.
 */
@Composable
internal fun LazyItemScope.divider() = HorizontalDivider(
    thickness = 5.dp,
    color = Color(0xFFF1F3F4),
)

/**
 * The chat list (RootScreen.CHATS). With [onChatSelected] it is the picker that a share or a
 * forward uses: a tap hands the chat over instead of opening it, and [onCancelPick] leaves.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatsScreen(vm: BralebexVm, onChatSelected: ((Chat) -> Unit)? = null, onCancelPick: (() -> Unit)? = null) {
    // searching, query and showArchived use rememberSaveable, so they survive recreation of the
    // screen. menuOpen and menuChat use plain remember, so an open menu closes on recreation.
    var searching by rememberSaveable { mutableStateOf(false) }
    var query by rememberSaveable { mutableStateOf("") }
    var menuOpen by remember { mutableStateOf(false) }
    var showArchived by rememberSaveable { mutableStateOf(false) }
    // The chat whose long-press menu is shown. Null hides ChatMenu.
    var menuChat by remember { mutableStateOf<Chat?>(null) }
    // The effect restarts on every change of query or searching, which cancels the run before it.
    // While searching, each keystroke calls vm.search with the text so far (typing "ab" calls
    // search("a"), then search("ab")). Leaving search mode calls clearSearch instead.
    LaunchedEffect(query, searching) {
        if (searching) vm.search(query) else vm.clearSearch()
    }
    Scaffold(
        topBar = {
            TopAppBar(
                colors = TopAppBarDefaults.topAppBarColors(containerColor = migBlue, titleContentColor = Color.White),
                navigationIcon = {
                    when {
                        // Closing search also empties the query, so reopening starts blank. The
                        // effect above then sees searching false and clears the results.
                        searching -> IconButton({ searching = false; query = "" }) { closeSearchIcon() }
                        // In picker mode with search closed, this slot cancels the pick. In normal
                        // mode with search closed, the `when` matches nothing and the slot stays
                        // empty.
                        onCancelPick != null -> IconButton(onCancelPick) { cancelIcon() }
                    }
                },
                title = {
                    if (searching) {
                        // The transparent container and indicator colors let the field blend into
                        // the blue bar. The test tag lets UI tests find the search box.
                        TextField(
                            value = query,
                            onValueChange = { query = it },
                            placeholder = { Text("Поиск", color = Color.White.copy(alpha = 0.7f)) },
                            singleLine = true,
                            colors = TextFieldDefaults.colors(
                                focusedContainerColor = Color.Transparent, unfocusedContainerColor = Color.Transparent,
                                focusedTextColor = Color.White, unfocusedTextColor = Color.White, cursorColor = Color.White,
                                focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent,
                            ),
                            modifier = Modifier.fillMaxWidth().testTag("chatSearch"),
                        )
                    } else {
                        // The title tells the user whether a tap will open a chat or pick it for a
                        // share or forward.
                        Text(if (onChatSelected != null) "Выберите чат" else "Чаты")
                    }
                },
                actions = {
                    if (searching) {
                        // The clear button appears only once there is text to clear.
                        if (query.isNotEmpty()) IconButton({ query = "" }) { clearIcon() }
                    } else {
                        IconButton({ searching = true }) { searchIcon() }
                        // The overflow menu is left out in picker mode, because each of its
                        // actions leaves the list.
                        if (onChatSelected == null) {
                            IconButton({ menuOpen = true }) { moreIcon() }
                            DropdownMenu(menuOpen, { menuOpen = false }) {
                                // Each item closes the menu before acting. The trailing () invokes
                                // what OpenSavedAction(vm) returns; the same pattern is used for
                                // settings, profile and logout.
                                DropdownMenuItem({ favoritesText() }, { menuOpen = false; OpenSavedAction(vm)() }, leadingIcon = { bookmarkIcon() })
                                DropdownMenuItem({ refreshChatsText() }, { menuOpen = false; vm.loadChats() }, leadingIcon = { refreshIcon() })
                                DropdownMenuItem({ settingsText() }, { menuOpen = false; OpenSettingsAction(vm)() }, leadingIcon = { settingsIcon() })
                                DropdownMenuItem({ profileText() }, { menuOpen = false; OpenProfileAction(vm)() }, leadingIcon = { Icon(Icons.Default.Person, null) })
                                DropdownMenuItem({ LogoutText() }, { menuOpen = false; LogoutAction(vm)() }, leadingIcon = { LogoutIcon() })
                            }
                        }
                    }
                },
            )
        },
        floatingActionButton = {
            if (onChatSelected == null && !searching) {
                // The create-chat button is hidden while picking and while searching.
                FloatingActionButton(OpenNewChatAction(vm), containerColor = migBlue) { createChatIcon() }
            }
        },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            // Search mode replaces the whole list content with the sectioned results.
            if (searching) {
                chatSearchResults(vm, query, onChatSelected)
            } else {
                // The split into active and archived chats is recomputed from vm.chats on each
                // recomposition and keeps the order of vm.chats in both lists.
                val active = vm.chats.filterNot { it.archived }
                val archived = vm.chats.filter { it.archived }
                // Rows are keyed by chat id, so each row keeps its own state when the list
                // reorders. A long press stores the chat in menuChat, which opens ChatMenu.
                items(active.size, DialogListKeyAt({ it.id }, active), DialogListContentTypeAt({ "chat" }, active)) { index ->
                    DialogListChatItem(index, active, vm, onChatSelected, onChatLongPress = { menuChat = it })
                }
                // The archive section, with its header row, appears only when at least one chat is
                // archived.
                if (archived.isNotEmpty()) {
                    // The header item has a fixed key, so it keeps its identity as chats above it
                    // come and go.
                    item(key = "archive") {
                        divider()
                        Row(
                            Modifier.fillMaxWidth().clickable { showArchived = !showArchived }.padding(horizontal = 14.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            archiveBox()
                            Spacer(Modifier.width(12.dp))
                            // The header shows the count, for example "Архив (3)" for three
                            // archived chats. weight(1f) pushes the show/hide label to the end of
                            // the row.
                            Text("Архив (${archived.size})", fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                            Text(if (showArchived) "Скрыть" else "Показать", color = SecondaryText)
                        }
                    }
                    // Archived rows are added to the list only while the section is expanded.
                    if (showArchived) {
                        items(archived.size, ArchivedDialogListKeyAt({ it.id }, archived), ArchivedDialogListContentTypeAt({ "archived" }, archived)) { index ->
                            ArchivedDialogListChatItem(index, archived, vm, onChatSelected, onChatLongPress = { menuChat = it })
                        }
                    }
                }
            }
        }
    }
    // The long-press menu is composed outside the Scaffold as a dialog. Dismissing it clears
    // menuChat.
    menuChat?.let { chat -> ChatMenu(vm, chat) { menuChat = null } }
}

/** Global search results: chats by name, people and messages from the server. */
private fun LazyListScope.chatSearchResults(vm: BralebexVm, query: String, onChatSelected: ((Chat) -> Unit)?) {
    // The query is trimmed before filtering. A blank query matches no chats at all, because every
    // name contains the empty string and would otherwise list every chat.
    val q = query.trim()
    // A null chat name counts as empty, so an unnamed chat never matches a non-blank query.
    val chats = if (q.isEmpty()) emptyList() else vm.chats.filter { it.name.orEmpty().contains(q, ignoreCase = true) }
    // People and message hits come from the view model's search state. Only chat names are
    // filtered locally.
    val people = vm.userSearchResults
    val found = vm.messageSearchResults
    // Each section and its header appear only when that section has results. The key prefixes
    // "c-", "u-" and "m-" keep keys unique across sections, even if a chat, a user and a message
    // share an id.
    if (chats.isNotEmpty()) {
        item(key = "h-chats", content = MainScreenSlots.chatsHeader)
        items(chats.size, ChatSearchResultsChatKeyAt({ "c-" + it.id }, chats), ChatSearchResultsChatContentTypeAt({ "chat" }, chats)) {
            // ChatSearchResultsChatItem returns a function that is called with the item scope and
            // the index.
            ChatSearchResultsChatItem(chats, vm, onChatSelected)(this, it)
        }
    }
    // People and message results are left out in picker mode, where only a chat can be chosen.
    if (onChatSelected == null && people.isNotEmpty()) {
        item(key = "h-people", content = MainScreenSlots.peopleHeader)
        items(people.size, ChatSearchResultsUserKeyAt({ "u-" + it.id }, people), ChatSearchResultsUserContentTypeAt({ "user" }, people)) {
            ChatSearchResultsUserItem(it, people, vm)
        }
    }
    if (onChatSelected == null && found.isNotEmpty()) {
        item(key = "h-messages", content = MainScreenSlots.messagesHeader)
        items(found.size, ChatSearchResultsMessageKeyAt({ "m-" + it.id }, found), ChatSearchResultsMessageContentTypeAt({ "message" }, found)) {
            ChatSearchResultsMessageItem(found, vm)(this, it)
        }
    }
    when {
        // The loading row takes precedence. The empty row shows only when search is idle, the
        // trimmed query has at least 2 characters and all three sections are empty. With "a" and
        // nothing found, neither row is shown.
        vm.searchBusy -> item(key = "loading", content = MainScreenSlots.searchLoadingRow)
        q.length >= 2 && chats.isEmpty() && people.isEmpty() && found.isEmpty() -> item(key = "empty", content = MainScreenSlots.searchEmptyRow)
    }
}

/** The long-press menu of a chat, with its notifications and confirm dialogs. */
@Composable
private fun ChatMenu(vm: BralebexVm, chat: Chat, onDismiss: () -> Unit) {
    // page selects the dialog shown: "menu", "notifications", or one of the confirmations "clear",
    // "leave" and "delete". It uses plain remember, so each opening of the menu starts at "menu".
    var page by remember { mutableStateOf("menu") }
    val slots = MainScreenSlots
    when (page) {
        "menu" -> AlertDialog(
            onDismissRequest = onDismiss,
            title = { Text(chat.name ?: "Чат") },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // Every direct action dismisses the menu first and then calls the view model.
                    // Opening passes markRead = false, so the chat opens without marking it read.
                    ChatMenuItem(slots.openWithoutReadingLabel, slots.openWithoutReadingIcon) { onDismiss(); vm.open(chat, markRead = false) }
                    ChatMenuItem(slots.markUnreadLabel, slots.markUnreadIcon) { onDismiss(); vm.markChatUnread(chat) }
                    // The label follows the chat's current pinned flag. toggleChatPin gets the
                    // chat and flips it.
                    ChatMenuItem({ Text(if (chat.pinned) "Открепить" else "Закрепить") }, slots.pinChatIcon) { onDismiss(); vm.toggleChatPin(chat) }
                    // Notifications switches the page without dismissing, so the same dialog host
                    // shows the mute options.
                    ChatMenuItem(slots.notificationsLabel, slots.notificationsIcon) { page = "notifications" }
                    // Passes the opposite of the current archived flag, so one item both archives
                    // and restores.
                    ChatMenuItem({ Text(if (chat.archived) "Вернуть из архива" else "В архив") }, slots.archiveIcon) { onDismiss(); vm.setChatArchived(chat, !chat.archived) }
                    // Clearing the history goes through a confirmation page first.
                    ChatMenuItem(slots.clearHistoryLabel, { DeleteSweepIcon() }) { page = "clear" }
                    // A group gets "leave", any other chat that is not the saved-messages chat
                    // gets "delete", and the saved-messages chat gets neither.
                    if (chat.type == "group") ChatMenuItem({ LeaveGroupText() }, { ExitIcon() }) { page = "leave" }
                    else if (!chat.is_saved) ChatMenuItem({ DeleteChatText() }, { DeleteChatIcon() }) { page = "delete" }
                }
            },
            confirmButton = { TextButton(onDismiss) { CloseButtonText() } },
        )
        "notifications" -> AlertDialog(
            onDismissRequest = onDismiss,
            title = { NotificationsText() },
            text = {
                Column {
                    // Mute durations are in milliseconds: 3_600_000 is 1 hour, 28_800_000 is 8
                    // hours and 172_800_000 is 48 hours, which is 2 days.
                    listOf("Без звука на 1 час" to 3_600_000L, "Без звука на 8 часов" to 28_800_000L, "Без звука на 2 дня" to 172_800_000L)
                        .forEach { (label, duration) -> ChatMenuItem({ Text(label) }, null) { onDismiss(); vm.muteChat(chat, duration) } }
                    // A null duration is passed for the "turn off forever" option.
                    ChatMenuItem({ Text("Выключить навсегда") }, null) { onDismiss(); vm.muteChat(chat, null) }
                    // The unmute option is offered only when isChatMuted reports the chat as
                    // muted.
                    if (isChatMuted(chat)) ChatMenuItem({ Text("Включить уведомления") }, null) { onDismiss(); vm.unmuteChat(chat) }
                }
            },
            confirmButton = { TextButton(onDismiss) { CloseButtonText() } },
        )
        else -> AlertDialog(
            onDismissRequest = onDismiss,
            title = { Text(chat.name ?: "Чат") },
            text = {
                Text(
                    when (page) {
                        "clear" -> "Очистить историю этого чата?"
                        "leave" -> "Покинуть группу?"
                        else -> "Удалить чат вместе с историей у обоих собеседников?"
                    },
                )
            },
            confirmButton = {
                TextButton({
                    // Only "clear", "leave" and "delete" reach this dialog, so the else branch
                    // here means delete. Dismissing first closes the dialog before the view model
                    // acts.
                    onDismiss()
                    when (page) {
                        "clear" -> vm.clearChatHistory(chat)
                        "leave" -> vm.leaveGroup(chat)
                        else -> vm.deleteChat(chat)
                    }
                }) { ConfirmText() }
            },
            dismissButton = { TextButton(onDismiss) { CancelText() } },
        )
    }
}

@Composable
private fun ChatMenuItem(label: @Composable () -> Unit, icon: (@Composable () -> Unit)?, onClick: () -> Unit) {
    // A full-width clickable row, so the whole line is the touch target. With a null icon, as on
    // the notifications page, the label starts at the left edge with no spacer.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            icon()
            Spacer(Modifier.width(16.dp))
        }
        label()
    }
}

/**
 * RowScope labels like this fit the RowScope content slot of buttons such as TextButton.
 */
@Composable
internal fun RowScope.BanCancelLabel() {
    Text("Отмена")
}

@Composable
internal fun RowScope.RemoveMemberCancelLabel() {
    Text("Отмена")
}

/**
 * Tinted with the app blue, while the remove icon below uses the theme's error color.
 */
@Composable
internal fun AdminIcon() {
    Icon(
        Icons.Default.AdminPanelSettings,
        contentDescription = "Управление участником",
        tint = migBlue
    )
}

@Composable
internal fun RemoveParticipantIcon() {
    Icon(
        Icons.Default.PersonRemove,
        contentDescription = "Удалить участника",
        tint = MaterialTheme.colorScheme.error
    )
}

@Composable
internal fun RowScope.CloseLabel() {
    Text("Закрыть")
}

@Composable
internal fun RowScope.WriteLabel() {
    Text("Написать")
}

@Composable
internal fun EditMessageLabel() {
    Text("Редактировать сообщение")
}

@Composable
internal fun RowScope.SaveLabel() {
    Text("Сохранить")
}

@Composable
internal fun RowScope.EditMessageCancelLabel() {
    Text("Отмена")
}

/**
 * The error color marks deleting for everyone as the destructive choice.
 */
@Composable
internal fun RowScope.DeleteForAllLabel() {
    Text("Удалить для всех", color = MaterialTheme.colorScheme.error)
}

@Composable
internal fun RowScope.DeleteMessagesCancelLabel() {
    Text("Отмена")
}

@Composable
internal fun RowScope.DeleteForMeLabel() {
    Text("Удалить у меня")
}

@Composable
internal fun RowScope.DoneLabel() {
    Text("Готово")
}

/**
 * Passed as the confirm slot of the schedule choices dialog, where each choice acts on tap and no
 * confirm button is needed.
 */
@Composable
internal fun PlaceholderContent() {
    // Empty slot content: nothing is drawn here.
}

@Composable
internal fun RowScope.PickerCancelLabel() {
    Text("Отмена")
}

@Composable
internal fun DelayedSendLabel() {
    Text("Отложенная отправка")
}

@Composable
internal fun RowScope.InOneHourLabel() {
    Text("Через 1 час")
}

/**
 * Paired with nextLocalTimeMs(19, tomorrow = false): today at 19:00, or tomorrow once 19:00 has
 * passed.
 */
@Composable
internal fun RowScope.TonightOrSoonLabel() {
    Text("Сегодня вечером / ближайшие 19:00")
}

@Composable
internal fun RowScope.TomorrowAt0900Label() {
    Text("Завтра в 09:00")
}

/**
 * The signed-in user's profile: name, username, phone and birthday; edit, phone change, saved
 * messages, chat list refresh and log out.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(vm: BralebexVm) {
    // currentUser may be null. Every field then falls back to "—", and the name comes from
    // userDisplayName.
    val user = vm.currentUser
    // The dialog flags are saveable, so an open edit or phone-change dialog survives recreation.
    var editing by rememberSaveable { mutableStateOf(false) }
    var changingPhone by rememberSaveable { mutableStateOf(false) }
    Scaffold(
        topBar = {
            TopAppBar(
                colors = TopAppBarDefaults.topAppBarColors(containerColor = migBlue, titleContentColor = Color.White, actionIconContentColor = Color.White),
                title = { ProfileText() },
                actions = { IconButton({ editing = true }) { EditProfileIcon() } },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
            // The same display name feeds both the avatar and the heading.
            val name = userDisplayName(user)
            Column(Modifier.fillMaxWidth().padding(vertical = 20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Avatar(name, user?.avatar_url, 96)
                Spacer(Modifier.height(12.dp))
                Text(name, fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
                // The username is shown with an @ only when it is not blank. The bio follows the
                // same rule without a prefix.
                user?.username?.takeIf { it.isNotBlank() }?.let { Text("@$it", color = SecondaryText) }
                user?.bio?.takeIf { it.isNotBlank() }?.let { Text(it, modifier = Modifier.padding(horizontal = 24.dp, vertical = 6.dp)) }
                Spacer(Modifier.height(12.dp))
                OutlinedButton({ editing = true }) { EditProfileButtonContent() }
            }
            HorizontalDivider(color = DividerColor)
            // The phone row is the only row with a trailing action; it opens the two-step phone
            // change.
            ProfileRow({ PhoneIcon() }, { Text(user?.phone ?: "—") }, { PhoneText() }) {
                TextButton({ changingPhone = true }) { ChangeText() }
            }
            ProfileRow({ BirthdayIcon() }, { Text(user?.birth_date ?: "—") }, { BirthdayText() })
            HorizontalDivider(color = DividerColor)
            // Rows given an onClick become clickable. The phone and birthday rows are display
            // only.
            ProfileRow({ FavoritesIcon() }, { FavoritesText() }, { SelfMessagesText() }, onClick = OpenSavedAction(vm))
            ProfileRow({ RefreshIcon() }, { RefreshChatsText() }, onClick = { vm.loadChats() })
            ProfileRow({ LogoutIcon() }, { LogoutText() }, onClick = LogoutAction(vm))
        }
    }
    // The dialogs are composed after the Scaffold and are driven by the saveable flags.
    if (editing) EditProfileDialog(vm) { editing = false }
    if (changingPhone) PhoneChangeDialog(vm) { changingPhone = false }
}

/** A profile row: icon, a main line with a muted line under it, and an optional trailing action. */
@Composable
private fun ProfileRow(
    icon: @Composable () -> Unit,
    title: @Composable () -> Unit,
    subtitle: (@Composable () -> Unit)? = null,
    onClick: (() -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    // then(...) adds clickable only when onClick is given. Placing it before padding makes the
    // ripple cover the padded area too.
    Row(
        Modifier.fillMaxWidth().then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        icon()
        Spacer(Modifier.width(20.dp))
        Column(Modifier.weight(1f)) {
            // ProvideTextStyle lets the plain Text in the title and subtitle lambdas inherit the
            // size, and for the subtitle the muted 13 sp style, without each caller setting it.
            ProvideTextStyle(TextStyle(fontSize = 16.sp)) { title() }
            if (subtitle != null) ProvideTextStyle(TextStyle(color = SecondaryText, fontSize = 13.sp)) { subtitle() }
        }
        // Drawn after the weighted column, so the trailing action sits at the row's end.
        trailing?.invoke()
    }
}

/** Edits the own profile; the photo goes up at once, the fields on save (the dialog closes once the server took them). */
@Composable
private fun EditProfileDialog(vm: BralebexVm, onClose: () -> Unit) {
    // Every field starts from currentUser at first composition and is then kept by
    // rememberSaveable. Later changes to currentUser do not refill fields that are already open.
    val user = vm.currentUser
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var firstName by rememberSaveable { mutableStateOf(user?.first_name.orEmpty()) }
    var lastName by rememberSaveable { mutableStateOf(user?.last_name.orEmpty()) }
    var patronymic by rememberSaveable { mutableStateOf(user?.patronymic.orEmpty()) }
    var username by rememberSaveable { mutableStateOf(user?.username.orEmpty()) }
    var bio by rememberSaveable { mutableStateOf(user?.bio.orEmpty()) }
    var birthDate by rememberSaveable { mutableStateOf(user?.birth_date.orEmpty()) }
    // GetContent returns a null Uri when the user backs out, and then nothing happens. A picked
    // image goes to uploadAvatar at once, independent of the Save button.
    val pickPhoto = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> uri?.let { vm.uploadAvatar(context, it) } }
    AlertDialog(
        onDismissRequest = onClose,
        title = { EditProfileText() },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Avatar(userDisplayName(user), user?.avatar_url, 56)
                    Spacer(Modifier.width(12.dp))
                    TextButton({ pickPhoto.launch("image/*") }) { ChangePhotoButtonContent() }
                }
                OutlinedTextField(firstName, { firstName = it }, label = { NameText() }, singleLine = true)
                OutlinedTextField(lastName, { lastName = it }, label = { SurnameText() }, singleLine = true)
                OutlinedTextField(patronymic, { patronymic = it }, label = patronymicLabel, singleLine = true)
                // Only one leading @ is stripped because the prefix already shows it: typing
                // "@abc" stores "abc".
                OutlinedTextField(username, { username = it.removePrefix("@") }, label = profileUsernameLabel, prefix = usernamePrefix, singleLine = true)
                OutlinedTextField(bio, { bio = it }, label = bioLabel)
                // The birth date is free text. The supporting text shows the expected format.
                OutlinedTextField(birthDate, { birthDate = it }, label = birthDateLabel, supportingText = birthDateFormatHint, singleLine = true)
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    scope.launch {
                        // updateOwnProfile runs in the dialog's coroutine scope. Afterwards the
                        // dialog closes only if vm.error is null; otherwise it stays open with the
                        // entered values for another try. The button is disabled while vm.busy is
                        // set.
                        vm.updateOwnProfile(firstName, lastName, patronymic, username, bio, birthDate)
                        if (vm.error == null) onClose()
                    }
                },
                enabled = !vm.busy,
            ) { Text("Сохранить") }
        },
        dismissButton = { TextButton(onClose, content = editProfileCancelLabel) },
    )
}

/**
 * Phone change in two steps: the new number with the current password asks the server for an SMS
 * code, then the code confirms the number. The dialog closes when the server took the code.
 */
@Composable
private fun PhoneChangeDialog(vm: BralebexVm, onClose: () -> Unit) {
    // Phone, password and code are saveable, so a half-done change survives recreation.
    var phone by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var code by rememberSaveable { mutableStateOf("") }
    var codeSent by rememberSaveable { mutableStateOf(false) }
    // The verification id from the view model decides the step. A non-null id means a code was
    // requested.
    val verificationId = vm.phoneChangeVerificationId
    LaunchedEffect(verificationId) {
        // A non-null id switches to the code step. If the id turns null again after the code step
        // was reached, the dialog closes. While codeSent is false, a null id leaves the dialog on
        // the first step.
        if (verificationId != null) codeSent = true else if (codeSent) onClose()
    }
    // Cancelling resets both phone-change fields on the view model, so a later dialog starts at
    // the first step rather than at the code entry.
    val cancel = {
        vm.phoneChangeVerificationId = null
        vm.phoneChangePendingPhone = null
        onClose()
    }
    AlertDialog(
        onDismissRequest = cancel,
        title = { Text("Смена номера") },
        text = {
            Column {
                if (!codeSent) {
                    OutlinedTextField(
                        phone, { phone = it }, label = newPhoneLabel, placeholder = newPhonePlaceholder, singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    )
                    OutlinedTextField(
                        password, { password = it }, label = currentPasswordLabel, supportingText = currentPasswordHint, singleLine = true,
                        visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    )
                } else {
                    // The number the code went to comes from the view model, not from the local
                    // phone field.
                    Text("Код отправлен на ${vm.phoneChangePendingPhone.orEmpty()}", color = SecondaryText)
                    OutlinedTextField(
                        code, { code = it }, label = smsCodeLabel, singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    )
                }
            }
        },
        confirmButton = {
            if (!codeSent) TextButton({ vm.changePhone(phone, password) }, enabled = !vm.busy) { Text("Получить код") }
            else TextButton({ vm.verifyPhoneChange(code) }, enabled = !vm.busy) { Text("Подтвердить") }
        },
        dismissButton = { TextButton(cancel, content = changePhoneCancelLabel) },
    )
}

// Button content: clock icon followed by the "pick date and time" label
val pickDateTimeButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.Schedule,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
    )
    Spacer(Modifier.width(6.dp))
    Text(
        text = "Выбрать дату и время",
    )
}

// Slot that intentionally renders nothing
val emptySlotContent: @Composable () -> Unit = {
}

/**
 * The button-content and option pieces below each draw one fixed label or icon for the dialogs and
 * sheets.
 */
val cancelButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = "Отмена",
    )
}

/**
 * Title, description and icon sets for the camera, media and file options. Each icon is tinted
 * with the app blue and has a null description, because its title names it.
 */
val cameraOptionTitle: @Composable () -> Unit = {
    Text(
        text = "Камера",
    )
}

val cameraOptionDescription: @Composable () -> Unit = {
    Text(
        text = "Сделать фото и сразу отправить в чат",
    )
}

val cameraOptionIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.PhotoCamera,
        contentDescription = null,
        tint = migBlue,
    )
}

val mediaOptionTitle: @Composable () -> Unit = {
    Text(
        text = "Фото или видео",
    )
}

val mediaOptionDescription: @Composable () -> Unit = {
    Text(
        text = "Выбрать изображения или видео с устройства",
    )
}

val mediaOptionIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.PhotoLibrary,
        contentDescription = null,
        tint = migBlue,
    )
}

val fileOptionTitle: @Composable () -> Unit = {
    Text(
        text = "Файл",
    )
}

val fileOptionDescription: @Composable () -> Unit = {
    Text(
        text = "Документ, архив или другой файл",
    )
}

val fileOptionIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.InsertDriveFile,
        contentDescription = null,
        tint = migBlue,
    )
}

val captionLabel: @Composable () -> Unit = {
    Text(
        text = "Подпись",
    )
}

val sendButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = "Отправить",
    )
}

/**
 * Confirm label of the time step of the schedule dialogs.
 */
val scheduleButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = "Отложить",
    )
}

/**
 * Dismiss label shared by the date and time steps of the schedule dialogs.
 */
val cancelScheduleButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = "Отмена",
    )
}

/**
 * Navigation icon of the scheduled-messages screen.
 */
val backIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Назад",
        tint = Color.White,
    )
}

/**
 * This property shares its name with the refreshIcon function. A bare reference without
 * parentheses, as in the scheduled-messages top bar, resolves to this property.
 */
val refreshIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Refresh,
        contentDescription = "Обновить",
        tint = Color.White,
    )
}

// Header of the list section with items waiting for the network
val pendingSectionHeader: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(
        "ОЖИДАЮТ СЕТИ",
    )
}

/**
 * Muted icon for items that wait for the network.
 */
val offlineIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.CloudOff,
        contentDescription = null,
        tint = SecondaryText,
    )
}

/**
 * The open chat: messages over the wallpaper, the composer, the top, search, selection and
 * action bars, the pinned banner and list, and the chat's dialogs. Its state starts afresh for
 * each chat.
 */
@Composable
fun ChatScreen(vm: BralebexVm) {
    // Draws nothing when no chat is open.
    val chat = vm.currentChat ?: return
    // key(chat.id) throws away all remembered state of OpenChat when the open chat changes, so
    // selection, reply, search and scroll position never carry over to another chat.
    key(chat.id) { OpenChat(vm, chat) }
}

@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
private fun OpenChat(vm: BralebexVm, chat: Chat) {
    val context = LocalContext.current
    val haptic = LocalHapticFeedback.current
    val chatScope = rememberCoroutineScope()
    // The appearance preferences are created once per chat composition and supply the wallpaper,
    // text size and corner radius.
    val prefs = remember { ChatAppearancePrefs(context) }
    // Shared by the message list and by every scrolling effect below.
    val listState = rememberLazyListState()
    // Ids of the selected messages. A non-empty set puts the screen in selection mode.
    val selectedMessageIds = remember { mutableStateOf(emptySet<String>()) }
    val replyingMessage = remember { mutableStateOf<Message?>(null) }
    // The message whose action bar replaces the composer. Null shows the composer.
    val contextMessage = remember { mutableStateOf<Message?>(null) }
    // A non-null attachment opens the full-screen viewer.
    val viewingAttachment = remember { mutableStateOf<Attachment?>(null) }
    // Set when a jump lands on a message and cleared after HIGHLIGHT_MS. While it is set,
    // auto-follow to new messages is paused.
    val highlightedMessageId = remember { mutableStateOf<String?>(null) }
    val searchInChat = remember { mutableStateOf(false) }
    val chatQuery = remember { mutableStateOf("") }
    val showPinnedMessages = remember { mutableStateOf(false) }
    // A non-empty list opens the chat picker dialog for forwarding.
    val forwardingMessages = remember { mutableStateOf<List<Message>>(emptyList()) }
    // Stays false until the first scroll to the end (or to a jump target). The load-older
    // collector and auto-follow wait for it.
    val initialScrollDone = remember { mutableStateOf(false) }
    // Count of messages that arrived while the list was scrolled up, shown on the scroll-down
    // button.
    val newWhileScrolledUp = remember { mutableIntStateOf(0) }
    val showScrollToBottom = remember { mutableStateOf(false) }
    // The picked search day as the ISO text of a LocalDate, with year, month and day.
    var searchDate by remember { mutableStateOf<String?>(null) }
    // Null means no search is active, so the normal message list stays visible under the search
    // bar.
    var searchResults by remember { mutableStateOf<List<SearchMessage>?>(null) }
    var showScheduled by remember { mutableStateOf(false) }
    var showMedia by remember { mutableStateOf(false) }
    var showAttachSheet by remember { mutableStateOf(false) }
    val voiceLocked = remember { mutableStateOf(false) }
    var showEmoji by remember { mutableStateOf(false) }
    var menuOpen by remember { mutableStateOf(false) }
    var pickSearchDate by remember { mutableStateOf(false) }
    var scheduleStep by remember { mutableStateOf(ScheduleStep.NONE) }
    var editing by remember { mutableStateOf<Message?>(null) }
    var deleting by remember { mutableStateOf<List<Message>>(emptyList()) }
    // The list is read from the view model on each recomposition. Effects keyed on it restart when
    // the instance changes.
    val displayed = vm.messages
    val selectionMode = selectedMessageIds.value.isNotEmpty()
    // The selected messages are filtered from displayed, so they keep the display order, and
    // selected ids whose messages left the list drop out.
    val selected = displayed.filter { it.id in selectedMessageIds.value }
    // The audio attachments are recomputed only when the displayed list instance changes, not on
    // every recomposition.
    val audioAttachments = remember(displayed) { displayed.flatMap { it.attachments }.filter(::isAudioAttachment) }
    // Resetting the query and the date lets the search effect clear the results. Closing search
    // mode also brings back the message list.
    val closeSearch = {
        searchInChat.value = false
        chatQuery.value = ""
        searchDate = null
    }
    // The message contents are joined with newlines: copying "a" and "b" puts "a\nb" on the
    // clipboard.
    val copy = { list: List<Message> ->
        context.copyPlainText("Bralebex", list.joinToString("\n") { it.content })
        context.toast("Скопировано")
    }
    // Sends the current draft with the reply target, clears the reply, then scrolls to the end in
    // a coroutine. The trailing Unit gives the lambda the () -> Unit type that onClick takes,
    // instead of returning the launched Job.
    val send = {
        vm.sendText(vm.currentDraftText, replyingMessage.value)
        replyingMessage.value = null
        chatScope.launch { scrollToLastMessage(vm.messages, listState, newWhileScrolledUp) }
        Unit
    }
    // Closes the schedule dialogs first, then sends the draft with the chosen time in epoch
    // milliseconds.
    val schedule = { atMs: Long ->
        scheduleStep = ScheduleStep.NONE
        vm.sendText(vm.currentDraftText, replyingMessage.value, atMs)
        replyingMessage.value = null
    }

    // Runs once. The DisposableEffectResult returned by ChatScreenAudioStopEffect is what runs
    // when this chat leaves composition.
    DisposableEffect(Unit) { ChatScreenAudioStopEffect() }
    // Waits for the first non-empty message list, then scrolls to the last message unless a jump
    // target is pending, since the jump effect scrolls for that case. Either way it then marks the
    // initial scroll as done.
    LaunchedEffect(Unit) {
        snapshotFlow { vm.messages.size }.first { it > 0 }
        if (vm.jumpTargetMessageId == null) listState.scrollToItem(vm.messages.lastIndex)
        initialScrollDone.value = true
    }
    // Keyed on the flag, so the first-visible-index collector restarts when the initial scroll
    // completes, and the collector also gets the flag holder.
    LaunchedEffect(initialScrollDone.value) {
        snapshotFlow { listState.firstVisibleItemIndex }.collect(ChatScreenLoadOlderCollector(vm, searchInChat, initialScrollDone))
    }
    // Restarts for each new message list, so the collector compares against the current list. It
    // emits the index of the last visible item, or -1 when nothing is laid out.
    LaunchedEffect(displayed) {
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1 }
            .collect(ChatScreenScrollStateCollector(displayed, newWhileScrolledUp, showScrollToBottom))
    }
    LaunchedEffect(Unit) {
        // drop(1) skips the value present at start, so only later increments of outgoingSentCount
        // scroll the list to the end.
        snapshotFlow { vm.outgoingSentCount }.drop(1).collect { scrollToLastMessage(vm.messages, listState, newWhileScrolledUp) }
    }
    // Changes when a different message becomes last, for example when a new one arrives.
    val lastId = displayed.lastOrNull()?.id
    LaunchedEffect(lastId) {
        // Auto-follow is skipped before the initial scroll, on an empty list, while a jump is
        // pending or while a highlight shows, so a jumped-to message is not scrolled away.
        if (!initialScrollDone.value || lastId == null || vm.jumpTargetMessageId != null || highlightedMessageId.value != null) return@LaunchedEffect
        val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
        // Being within two items of the end counts as being at the bottom. With lastIndex 49, a
        // last visible index of 47 or more scrolls to the new message; 46 only increments the
        // badge counter.
        if (lastVisible >= displayed.lastIndex - 2) scrollToLastMessage(displayed, listState, newWhileScrolledUp)
        else newWhileScrolledUp.intValue++
    }
    // Keyed on the list too, so a target that is not loaded yet is found when it arrives. If it is
    // absent, the effect waits for the next list.
    LaunchedEffect(vm.jumpTargetMessageId, displayed) {
        val target = vm.jumpTargetMessageId ?: return@LaunchedEffect
        val index = displayed.indexOfFirst { it.id == target }
        if (index < 0) return@LaunchedEffect
        // Closes the pinned list, highlights and scrolls to the target, marks the initial scroll
        // done, then clears the target so the jump runs only once.
        showPinnedMessages.value = false
        highlightedMessageId.value = target
        listState.scrollToItem(index)
        initialScrollDone.value = true
        vm.jumpTargetMessageId = null
    }
    // A new highlight restarts the effect, so each highlight lasts a full HIGHLIGHT_MS from when
    // it was set.
    LaunchedEffect(highlightedMessageId.value) {
        if (highlightedMessageId.value == null) return@LaunchedEffect
        delay(HIGHLIGHT_MS)
        highlightedMessageId.value = null
    }
    // A blank query with no date gives null results, which shows the normal list. A date alone
    // still searches, with an empty query.
    LaunchedEffect(searchInChat.value, chatQuery.value, searchDate) {
        val query = chatQuery.value.trim()
        if (!searchInChat.value || (query.isEmpty() && searchDate == null)) {
            searchResults = null
            return@LaunchedEffect
        }
        // A new key cancels the search still running, so typing leaves only the last one.
        searchResults = vm.searchInChat(query, searchDate, searchDate)
    }
    // Back closes the innermost layer first: the emoji panel, then the action bar, the selection,
    // the pinned list and the search. Only when none is open does it leave the chat.
    BackHandler {
        when {
            showEmoji -> showEmoji = false
            contextMessage.value != null -> contextMessage.value = null
            selectionMode -> clearSelection(selectedMessageIds)
            showPinnedMessages.value -> showPinnedMessages.value = false
            searchInChat.value -> closeSearch()
            else -> vm.backFromChat()
        }
    }
    // The attach sheet is always composed and is shown or hidden by its flag.
    AttachSheet(vm, showAttachSheet) { showAttachSheet = false }
    // The viewer is composed before the early returns below, so it also opens over the media
    // screen through ViewAttachment.
    viewingAttachment.value?.let { AttachmentViewer(vm, it) { viewingAttachment.value = null } }
    // The media screen replaces the whole chat UI. return skips the Scaffold and the dialogs,
    // while the effects above stay active.
    if (showMedia) {
        ChatMediaScreen(vm, ViewAttachment(viewingAttachment), onJump = { showMedia = false; vm.jumpToMessage(it) }, onBack = { showMedia = false })
        return
    }
    // The scheduled-messages screen takes over the same way, and its back action clears the flag.
    if (showScheduled) {
        ScheduledMessagesScreen(vm) { showScheduled = false }
        return
    }

    Scaffold(
        topBar = {
            when {
                // The top bar shown is chosen in this order: search, then selection, then the
                // normal chat header.
                searchInChat.value -> TopAppBar(
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = migBlue, titleContentColor = Color.White),
                    navigationIcon = { IconButton(closeSearch) { CloseSearchBackIcon() } },
                    title = {
                        TextField(
                            value = chatQuery.value,
                            onValueChange = { chatQuery.value = it },
                            placeholder = { Text("Поиск в чате", color = Color.White.copy(alpha = 0.7f)) },
                            singleLine = true,
                            colors = TextFieldDefaults.colors(
                                focusedContainerColor = Color.Transparent, unfocusedContainerColor = Color.Transparent,
                                focusedTextColor = Color.White, unfocusedTextColor = Color.White, cursorColor = Color.White,
                                focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent,
                            ),
                            modifier = Modifier.fillMaxWidth().testTag("chatQuery"),
                        )
                    },
                    actions = {
                        IconButton({ pickSearchDate = true }) { CalendarMonthIcon() }
                        if (chatQuery.value.isNotEmpty() || searchDate != null) {
                            // Clears the query and the date but stays in search mode.
                            IconButton({ chatQuery.value = ""; searchDate = null }) { CloseIconWhite() }
                        }
                    },
                )
                // The selection bar is white to set it apart from the blue chat header. Its title
                // is the count of selected messages.
                selectionMode -> TopAppBar(
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White),
                    navigationIcon = { IconButton(ClearSelection(selectedMessageIds)) { CancelSelectionIcon() } },
                    title = { Text(selected.size.toString()) },
                    actions = {
                        val single = selected.singleOrNull()
                        if (single != null && single.sender_id == vm.myUserId && single.local_state == null) {
                            // Editing is offered only for a single selected message that is the
                            // user's own and already sent, meaning its local_state is null.
                            IconButton({ editing = single }) { SelectionEditIcon() }
                        }
                        IconButton({ copy(selected); clearSelection(selectedMessageIds) }) { SelectionCopyIcon() }
                        IconButton({ forwardingMessages.value = selected.filter { it.local_state == null } }) { SelectionForwardIcon() }
                        IconButton({ deleting = selected }) { SelectionDeleteIcon() }
                    },
                )
                else -> TopAppBar(
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = migBlue, titleContentColor = Color.White),
                    navigationIcon = {
                        when {
                            // Back here first closes the action bar, then the pinned list, and
                            // otherwise leaves the chat.
                            contextMessage.value != null -> IconButton({ contextMessage.value = null }) { ContextMessageBackIcon() }
                            showPinnedMessages.value -> IconButton({ showPinnedMessages.value = false }) { BackIconWhite() }
                            else -> IconButton(BackFromChat(vm)) { BackIconWhite() }
                        }
                    },
                    title = {
                        if (showPinnedMessages.value) {
                            PinnedMessagesText()
                        } else {
                            // Tapping the avatar or the name opens the chat's info.
                            Row(Modifier.clickable(onClick = OpenChatInfo(vm)), verticalAlignment = Alignment.CenterVertically) {
                                Avatar(chat.name ?: "Чат", chat.avatar_url, 38)
                                Spacer(Modifier.width(10.dp))
                                Text(chat.name ?: "Чат", maxLines = 1, overflow = TextOverflow.Ellipsis)
                            }
                        }
                    },
                    actions = {
                        if (chat.type == "private" && chat.peer_id != null) {
                            // Call buttons appear only in private chats with a known peer. The
                            // call button passes false to startCall, and the video-call button
                            // passes true.
                            IconButton({ vm.startCall(false) }) { CallIcon() }
                            IconButton({ vm.startCall(true) }, content = VideocallIcon)
                        }
                        IconButton({ menuOpen = true }, content = ChatMenuIcon)
                        DropdownMenu(menuOpen, { menuOpen = false }) {
                            // Each menu item closes the menu before switching state. Update
                            // invokes what ReloadMessagesAction(vm) returns.
                            DropdownMenuItem(ProfileText, { menuOpen = false; OpenChatInfo(vm)() }, leadingIcon = InfoIcon)
                            DropdownMenuItem(SearchText, { menuOpen = false; searchInChat.value = true }, leadingIcon = SearchIcon)
                            DropdownMenuItem(MediaFilesLinksText, { menuOpen = false; showMedia = true }, leadingIcon = PermMediaIcon)
                            DropdownMenuItem(PostponedMessagesText, { menuOpen = false; showScheduled = true }, leadingIcon = ScheduleIcon)
                            DropdownMenuItem(PinnedMessagesText, { menuOpen = false; showPinnedMessages.value = true }, leadingIcon = PushPinIcon)
                            DropdownMenuItem(UpdateText, { menuOpen = false; ReloadMessagesAction(vm)() }, leadingIcon = RefreshIcon)
                        }
                    },
                )
            }
        },
        bottomBar = {
            val contextTarget = contextMessage.value
            when {
                // Search and the pinned list have no bottom bar.
                searchInChat.value || showPinnedMessages.value -> Unit
                // The whole 52 dp row forwards the selection, leaving out messages that still have
                // a local_state.
                selectionMode -> Surface(color = Color.White, shadowElevation = 4.dp) {
                    Box(
                        Modifier.fillMaxWidth().height(52.dp).clickable { forwardingMessages.value = selected.filter { it.local_state == null } },
                        content = { ForwardRow() },
                    )
                }
                // Each action of the bar sets the matching dialog or picker state. onDone closes
                // the bar.
                contextTarget != null -> MessageActionBar(
                    vm = vm,
                    message = contextTarget,
                    onEdit = { editing = contextTarget },
                    onCopy = { copy(listOf(contextTarget)) },
                    onForward = { forwardingMessages.value = listOf(contextTarget) },
                    onDelete = { deleting = listOf(contextTarget) },
                    onDone = { contextMessage.value = null },
                )
                else -> Surface(color = Color.White, shadowElevation = 4.dp) {
                    Column {
                        // The reply preview shows the sender and one line of the message, with a
                        // button to drop the reply.
                        replyingMessage.value?.let { reply ->
                            Row(Modifier.fillMaxWidth().padding(start = 14.dp), verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.AutoMirrored.Filled.Reply, contentDescription = null, tint = migBlue)
                                Spacer(Modifier.width(10.dp))
                                Column(Modifier.weight(1f)) {
                                    Text("Ответ: " + vm.displayNameForUser(reply.sender), color = migBlue, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
                                    Text(reply.content, fontSize = 13.sp, color = SecondaryText, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                }
                                IconButton({ replyingMessage.value = null }) { Icon(Icons.Default.Close, contentDescription = "Отменить ответ", tint = SecondaryText) }
                            }
                        }
                        // While recording without the lock, a hold hint is shown above the
                        // composer. The recording bar replaces the input row when the recording is
                        // locked or a preview exists.
                        if (vm.voiceRecording && !voiceLocked.value) VoiceHoldHint()
                        if (vm.voicePreview != null || (vm.voiceRecording && voiceLocked.value)) VoiceRecordingBar(vm, voiceLocked)
                        else Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                            IconButton({ showEmoji = !showEmoji }) {
                                Icon(if (showEmoji) Icons.Default.Keyboard else Icons.Outlined.EmojiEmotions, contentDescription = "Эмодзи", tint = SecondaryText)
                            }
                            // The draft text lives in the view model. Each change is reported
                            // together with the id of the message being replied to.
                            TextField(
                                value = vm.currentDraftText,
                                onValueChange = { vm.onDraftChanged(it, replyingMessage.value?.id) },
                                placeholder = { Text("Сообщение") },
                                maxLines = 5,
                                colors = TextFieldDefaults.colors(
                                    focusedContainerColor = Color.Transparent, unfocusedContainerColor = Color.Transparent,
                                    focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent,
                                ),
                                modifier = Modifier.weight(1f).testTag("composer"),
                            )
                            // The attach button gives way to an empty slot while a recording is
                            // running.
                            if (vm.voiceRecording) ComposerEmptySlot()
                            else IconButton({ showAttachSheet = true }) {
                                // The badge shows how many attachments the draft already holds.
                                BadgedBox({ if (vm.draftAttachments.isNotEmpty()) Badge { Text(vm.draftAttachments.size.toString()) } }) { AttachFileIcon() }
                            }
                            // Send appears only when the draft has non-blank text; otherwise the
                            // voice button takes its place. A long press opens the schedule
                            // choices instead of sending.
                            if (vm.currentDraftText.isNotBlank()) {
                                Box(
                                    Modifier.size(48.dp).clip(CircleShape).combinedClickable(onClick = send, onLongClick = { scheduleStep = ScheduleStep.CHOICES }).testTag("send"),
                                    contentAlignment = Alignment.Center,
                                ) { ComposerSendIcon() }
                            } else {
                                VoiceRecordButton(vm, voiceLocked)
                            }
                        }
                        if (showEmoji) {
                            // A picked emoji is appended to the end of the draft, not inserted at
                            // the cursor.
                            EmojiPickerPanel(Modifier.height(280.dp)) { vm.onDraftChanged(vm.currentDraftText + it, replyingMessage.value?.id) }
                        }
                    }
                }
            }
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding).background(Color(0xFFDCE6EE))) {
            // The wallpaper is cropped to fill the area behind the messages. When no resource is
            // found, only the plain background color shows.
            wallpaperResource(prefs.wallpaperId)?.let {
                Image(painterResource(it), contentDescription = null, modifier = Modifier.matchParentSize(), contentScale = ContentScale.Crop)
            }
            Column(Modifier.fillMaxSize()) {
                // The banner shows the first pinned message and is hidden while the pinned list or
                // search is open.
                val pinnedTop = vm.pinnedMessages.firstOrNull()
                if (pinnedTop != null && !showPinnedMessages.value && !searchInChat.value) {
                    Row(
                        Modifier.fillMaxWidth().background(Color.White)
                            .combinedClickable(
                                onClick = MakePinnedMessageVisible(vm, pinnedTop, showPinnedMessages),
                                onLongClick = HapticPinnedMessage(haptic, vm, pinnedTop, showPinnedMessages),
                            )
                            .padding(start = 14.dp, top = 4.dp, bottom = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Box(Modifier.width(2.dp).height(34.dp).background(migBlue))
                        Spacer(Modifier.width(8.dp))
                        Column(Modifier.weight(1f)) {
                            val count = vm.pinnedMessages.size
                            // With several pins, the title shows their number, for example three
                            // pins give "(3)".
                            Text(if (count > 1) "Закреплённые сообщения ($count)" else "Закреплённое сообщение", color = migBlue, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                            // A message with blank text, such as one holding only an attachment,
                            // is labeled as an attachment.
                            Text(pinnedTop.content.ifBlank { "Вложение" }, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                        IconButton({ showPinnedMessages.value = true }, content = OpenPinnedIcon)
                    }
                }
                // weight(1f) gives the message area all the height left under the banner.
                Box(Modifier.weight(1f).fillMaxWidth()) {
                    val results = searchResults
                    when {
                        // The main area shows, in this order of priority, the pinned list, the
                        // search results, or the messages.
                        showPinnedMessages.value -> {
                            val pinned = vm.pinnedMessages
                            LazyColumn(Modifier.fillMaxSize()) {
                                // An empty pinned list shows a single "none" row; the items call
                                // then adds nothing.
                                if (pinned.isEmpty()) item(key = "none") { NoPinnedMessagesText() }
                                items(pinned.size, MessageItemsKey({ it.id }, pinned), MessageItemsContentType({ "pinned" }, pinned)) { index ->
                                    PinnedMessageItem(
                                        index, pinned[index], pinned, vm, chat, prefs.messageTextSizeSp, prefs.messageCornerRadiusDp,
                                        highlightedMessageId, showPinnedMessages, replyingMessage, contextMessage, viewingAttachment,
                                        searchInChat, chatQuery, audioAttachments, chatScope, haptic, context,
                                    )
                                }
                            }
                        }
                        // Results replace the list only once a search has run. While results are
                        // null, the message list stays visible under the search bar.
                        searchInChat.value && results != null -> LazyColumn(Modifier.fillMaxSize().background(Color.White)) {
                            // The ISO day text is parsed back into a date and shown with
                            // searchDayFormat as the section header.
                            searchDate?.let { day -> item(key = "day") { SectionHeader(LocalDate.parse(day).format(searchDayFormat)) } }
                            if (results.isEmpty()) item(key = "none") { NothingFoundItem() }
                            items(results.size, { results[it].id }) { index ->
                                val hit = results[index]
                                // Tapping a hit closes the search and asks for a jump. The jump
                                // effect scrolls to it and highlights it once it is in the list.
                                SearchMessageRow(hit) {
                                    closeSearch()
                                    vm.jumpToMessage(hit.id)
                                }
                            }
                        }
                        else -> {
                            // The list uses the shared listState, which the scroll effects read.
                            // Sent and local messages get different content types, so their item
                            // layouts are reused separately.
                            LazyColumn(state = listState, modifier = Modifier.fillMaxSize().testTag("messages"), contentPadding = PaddingValues(vertical = 6.dp)) {
                                items(
                                    displayed.size,
                                    MessageItemsKey({ it.id }, displayed),
                                    MessageItemsContentType({ if (it.local_state == null) "message" else "local" }, displayed),
                                ) { index ->
                                    ChatScreenMessageItem(
                                        displayed, displayed, vm, selectionMode, selectedMessageIds, replyingMessage, searchInChat, chat,
                                        prefs.messageTextSizeSp, prefs.messageCornerRadiusDp, context, audioAttachments, chatScope, contextMessage,
                                        haptic, viewingAttachment, highlightedMessageId, chatQuery, listState,
                                    )(this, index)
                                }
                            }
                            // A thin progress bar at the top shows while older messages load.
                            if (vm.olderMessagesLoading) {
                                LinearProgressIndicator(Modifier.fillMaxWidth().align(Alignment.TopCenter), color = migBlue)
                            }
                            // The scroll-to-bottom button follows showScrollToBottom, which the
                            // scroll collector sets. Its badge shows the count of messages that
                            // came in while the list was scrolled up.
                            if (showScrollToBottom.value) {
                                SmallFloatingActionButton(
                                    onClick = { chatScope.launch { scrollToLastMessage(displayed, listState, newWhileScrolledUp) } },
                                    containerColor = Color.White,
                                    modifier = Modifier.align(Alignment.BottomEnd).padding(12.dp),
                                ) {
                                    BadgedBox({ if (newWhileScrolledUp.intValue > 0) Badge { Text(newWhileScrolledUp.intValue.toString()) } }) {
                                        Icon(Icons.Default.KeyboardArrowDown, contentDescription = "Вниз", tint = SecondaryText)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    if (pickSearchDate) {
        // The date picker works in UTC milliseconds, so today's date at UTC midnight is given as
        // its initial selection.
        val state = rememberDatePickerState(initialSelectedDateMillis = LocalDate.now().atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli())
        DatePickerDialog(
            onDismissRequest = { pickSearchDate = false },
            confirmButton = {
                TextButton({
                    pickSearchDate = false
                    // The picked millis are read back in UTC so the day is not shifted by the
                    // local offset. toString yields the ISO day text. No selection gives a null
                    // date.
                    searchDate = state.selectedDateMillis?.let { Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate().toString() }
                }) { DoneLabel() }
            },
            dismissButton = { TextButton({ pickSearchDate = false }) { PickerCancelLabel() } },
        ) { DatePicker(state) }
    }
    // The schedule dialogs get the current step, a setter for it, and the schedule lambda that
    // sends.
    ScheduleDialogs(scheduleStep, { scheduleStep = it }, schedule)
    // The edit text is remembered per message id, so editing another message starts from that
    // message's content.
    editing?.let { message ->
        var text by remember(message.id) { mutableStateOf(message.content) }
        // Finishing the edit also closes the action bar and clears the selection it may have come
        // from.
        val done = {
            editing = null
            contextMessage.value = null
            clearSelection(selectedMessageIds)
        }
        AlertDialog(
            onDismissRequest = { editing = null },
            title = { EditMessageLabel() },
            text = { OutlinedTextField(text, { text = it }, Modifier.fillMaxWidth().testTag("editText")) },
            confirmButton = { TextButton({ vm.editMessage(context, message, text); done() }) { SaveLabel() } },
            dismissButton = { TextButton({ editing = null }) { EditMessageCancelLabel() } },
        )
    }
    // The delete dialog captures the list to act on, and its title changes for a single message or
    // several, for example "(3)".
    if (deleting.isNotEmpty()) {
        val list = deleting
        val done = {
            deleting = emptyList()
            contextMessage.value = null
            clearSelection(selectedMessageIds)
        }
        AlertDialog(
            onDismissRequest = { deleting = emptyList() },
            title = { Text(if (list.size == 1) "Удалить сообщение?" else "Удалить сообщения (${list.size})?") },
            confirmButton = {
                Column(horizontalAlignment = Alignment.End) {
                    // The server deletes my messages for everyone and hides the others' for me.
                    if (list.any { it.sender_id == vm.myUserId }) TextButton({ vm.deleteMessages(list, forEveryone = true); done() }) { DeleteForAllLabel() }
                    // "Delete for me" shows when any of the messages is someone else's. A mixed
                    // list shows both buttons, and each passes the whole list.
                    if (list.any { it.sender_id != vm.myUserId }) TextButton({ vm.deleteMessages(list, forEveryone = false); done() }) { DeleteForMeLabel() }
                }
            },
            dismissButton = { TextButton({ deleting = emptyList() }) { DeleteMessagesCancelLabel() } },
        )
    }
    // The mention profile text joins the @username and a non-blank bio on separate lines. If both
    // are missing, the text is empty.
    vm.mentionProfileUser?.let { user ->
        AlertDialog(
            onDismissRequest = ChatScreenCloseMentionProfile(vm),
            title = { Text(vm.displayNameForUser(user)) },
            text = { Text(listOfNotNull(user.username?.let { "@$it" }, user.bio?.takeIf { it.isNotBlank() }).joinToString("\n")) },
            confirmButton = {
                TextButton({
                    // Closes the profile first, then asks for a private chat with that user.
                    vm.closeMentionProfile()
                    vm.createPrivate(user)
                }) { WriteLabel() }
            },
            dismissButton = { TextButton(ChatScreenCloseMentionProfile(vm)) { CloseLabel() } },
        )
    }
    // The forward picker lists every chat from vm.chats. Cancelling empties forwardingMessages,
    // which closes the dialog.
    if (forwardingMessages.value.isNotEmpty()) {
        val chats = vm.chats
        AlertDialog(
            onDismissRequest = { forwardingMessages.value = emptyList() },
            title = { Text("Выберите чат") },
            text = {
                LazyColumn(Modifier.heightIn(max = 420.dp)) {
                    items(chats.size, ChatItemsKey({ it.id }, chats), ChatItemsContentType({ "chat" }, chats)) {
                        // ChatItemRow gets the forwarding and selection holders and returns a
                        // function called with the item scope and the index.
                        ChatItemRow(chats, vm, forwardingMessages, selectedMessageIds)(this, it)
                    }
                }
            },
            confirmButton = { TextButton({ forwardingMessages.value = emptyList() }) { CancelText() } },
        )
    }
}

/** The steps of the schedule dialog: the quick choices, then a picked date and its time. */
private enum class ScheduleStep { NONE, CHOICES, DATE, TIME }

/** The schedule dialogs; [onSchedule] gets the chosen time in epoch milliseconds. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ScheduleDialogs(step: ScheduleStep, onStep: (ScheduleStep) -> Unit, onSchedule: (Long) -> Unit) {
    // The picked date carries over from the date step to the time step. ScheduleDialogs stays
    // composed across steps, so the value survives between them and starts as today.
    var pickedDate by remember { mutableStateOf(LocalDate.now()) }
    when (step) {
        ScheduleStep.NONE -> Unit
        ScheduleStep.CHOICES -> AlertDialog(
            onDismissRequest = { onStep(ScheduleStep.NONE) },
            title = { DelayedSendLabel() },
            text = {
                Column {
                    // One hour from now: 3_600_000 ms added to the current time.
                    TextButton({ onSchedule(System.currentTimeMillis() + 3_600_000L) }) { InOneHourLabel() }
                    // Today at 19:00 local time, or tomorrow at 19:00 once that time has passed.
                    TextButton({ onSchedule(nextLocalTimeMs(19, tomorrow = false)) }) { TonightOrSoonLabel() }
                    // Always tomorrow at 09:00 local time.
                    TextButton({ onSchedule(nextLocalTimeMs(9, tomorrow = true)) }) { TomorrowAt0900Label() }
                    TextButton({ onStep(ScheduleStep.DATE) }, content = pickDateTimeButtonContent)
                }
            },
            confirmButton = { PlaceholderContent() },
            dismissButton = { TextButton({ onStep(ScheduleStep.NONE) }) { PickerCancelLabel() } },
        )
        ScheduleStep.DATE -> {
            // Uses the same UTC-midnight handling as the search date picker.
            val state = rememberDatePickerState(initialSelectedDateMillis = LocalDate.now().atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli())
            DatePickerDialog(
                onDismissRequest = { onStep(ScheduleStep.NONE) },
                confirmButton = {
                    TextButton({
                        // If nothing is selected, pickedDate keeps its earlier value, starting as
                        // today. The dialog moves to the time step either way.
                        state.selectedDateMillis?.let { pickedDate = Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate() }
                        onStep(ScheduleStep.TIME)
                    }) { DoneLabel() }
                },
                dismissButton = { TextButton({ onStep(ScheduleStep.NONE) }, content = cancelScheduleButtonContent) },
            ) { DatePicker(state) }
        }
        ScheduleStep.TIME -> {
            // The time picker starts at the current local time in 24-hour mode.
            val now = LocalTime.now()
            val state = rememberTimePickerState(initialHour = now.hour, initialMinute = now.minute, is24Hour = true)
            // On confirm, the picked date is combined with the hour and minute in the system time
            // zone and passed on as epoch milliseconds.
            AlertDialog(
                onDismissRequest = { onStep(ScheduleStep.NONE) },
                title = { DelayedSendLabel() },
                text = { TimePicker(state) },
                confirmButton = {
                    TextButton(
                        { onSchedule(pickedDate.atTime(state.hour, state.minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()) },
                        content = scheduleButtonContent,
                    )
                },
                dismissButton = { TextButton({ onStep(ScheduleStep.NONE) }, content = cancelScheduleButtonContent) },
            )
        }
    }
}

/** Epoch milliseconds of the next [hour]:00 local time; with [tomorrow], of that hour tomorrow. */
private fun nextLocalTimeMs(hour: Int, tomorrow: Boolean): Long {
    // For example, at 20:30 with hour 19, today's 19:00 is not after now, so tomorrow at 19:00 is
    // returned. At 18:00 today's 19:00 is kept, and exactly 19:00:00 also moves to the next day.
    // plusDays on the zoned time keeps the wall-clock hour.
    val now = ZonedDateTime.now()
    var at = now.toLocalDate().atTime(hour, 0).atZone(now.zone)
    if (tomorrow || !at.isAfter(now)) at = at.plusDays(1)
    return at.toInstant().toEpochMilli()
}

/** The single-message action bar: quick reactions, then edit, copy, forward, pin and delete. */
@Composable
private fun MessageActionBar(
    vm: BralebexVm,
    message: Message,
    onEdit: () -> Unit,
    onCopy: () -> Unit,
    onForward: () -> Unit,
    onDelete: () -> Unit,
    onDone: () -> Unit,
) {
    // A message with no local_state is treated as sent. Unsent local messages only get copy and
    // delete.
    val sent = message.local_state == null
    Surface(color = Color.White, shadowElevation = 4.dp) {
        Column(Modifier.fillMaxWidth()) {
            if (sent) {
                Row(Modifier.fillMaxWidth().padding(top = 6.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
                    // Tapping a quick reaction toggles it on the message and closes the bar.
                    QuickReactions.forEach { emoji ->
                        Text(emoji, fontSize = 24.sp, modifier = Modifier.clip(CircleShape).clickable { vm.toggleReaction(message, emoji); onDone() }.padding(6.dp))
                    }
                }
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                // Editing is offered only for the user's own sent messages.
                if (sent && message.sender_id == vm.myUserId) IconButton({ onEdit(); onDone() }) { EditIcon() }
                IconButton({ onCopy(); onDone() }) { CopyIcon() }
                if (sent) {
                    IconButton({ onForward(); onDone() }) { ForwardIcon() }
                    // The pinned state from pinnedMessageIds sets the icon's description and tint.
                    val pinned = message.id in vm.pinnedMessageIds
                    val group = vm.chatInfoGroup
                    // canPinMessages decides from the chat type, the group role and the
                    // permissions. Without group info, the role is null and the permission list is
                    // empty.
                    if (canPinMessages(vm.currentChat?.type.orEmpty(), group?.my_role, group?.my_permissions.orEmpty())) IconButton({ vm.togglePin(message); onDone() }) {
                        Icon(Icons.Default.PushPin, contentDescription = if (pinned) "Открепить" else "Закрепить", tint = if (pinned) migBlue else Color(0xFF202124))
                    }
                }
                // Delete is always offered. Each button runs its action before onDone closes the
                // bar.
                IconButton({ onDelete(); onDone() }) { DeleteIcon() }
            }
        }
    }
}

/**
 * The chat's scheduled messages: the local queue that waits for the network, then the server's
 * list with its actions (send now, cancel).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScheduledMessagesScreen(vm: BralebexVm, onBack: () -> Unit) {
    // chatId may be null and is passed to the loader as it is.
    val chatId = vm.currentChat?.id
    val scope = rememberCoroutineScope()
    // Loads on entry and whenever chatId changes. The refresh action loads again in the screen's
    // coroutine scope.
    LaunchedEffect(chatId) { vm.loadScheduledMessages(chatId) }
    // System back calls onBack, which returns to the chat.
    BackHandler(onBack = onBack)
    Scaffold(
        topBar = {
            TopAppBar(
                colors = TopAppBarDefaults.topAppBarColors(containerColor = migBlue, titleContentColor = Color.White),
                navigationIcon = { IconButton(onBack, content = backIcon) },
                title = PostponedMessagesText,
                actions = { IconButton({ scope.launch { vm.loadScheduledMessages(chatId) } }, content = refreshIcon) },
            )
        },
    ) { padding ->
        val pending = vm.pendingScheduledMessages
        // Pending items are keyed by their client id, and server items by their server id.
        val scheduled = vm.scheduledMessages
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            if (pending.isNotEmpty()) {
                item(key = "pending", content = pendingSectionHeader)
                items(pending.size, PendingItemsKey({ it.clientId }, pending), PendingItemsContentType({ "pending" }, pending)) {
                    PendingItemContent(pending, vm)(this, it)
                }
            }
            // The server section header is always shown, even when its list is empty.
            item(key = "server") { ServerSectionHeaderItem() }
            items(scheduled.size, MessageItemsKey({ it.id }, scheduled), MessageItemsContentType({ "scheduled" }, scheduled)) {
                ScheduledMessageItemContent(scheduled, vm)(this, it)
            }
            // The error and loading rows are appended at the end of the list.
            vm.scheduledMessagesError?.let { item(key = "error") { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(16.dp)) } }
            if (vm.scheduledMessagesLoading) item(key = "loading") { LoadingIndicatorItem() }
        }
    }
}

/**
 * Formats the search day with the full month name in Russian and the day without a leading zero.
 */
private val searchDayFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.forLanguageTag("ru"))
/**
 * How long a jumped-to message stays highlighted: 2.5 seconds.
 */
private const val HIGHLIGHT_MS = 2_500L
