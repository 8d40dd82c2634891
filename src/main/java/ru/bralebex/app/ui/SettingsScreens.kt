/*
 * Shows a settings screen that swaps its body in place according to one saved page value, with no
 * navigation. SettingsScreen holds that value, where null means the group list. The rows in
 * SettingsMain set it, and the back key and the top bar back icon clear it. Each page reads and
 * writes its own store: ChatAppearancePrefs and NotificationPrefs directly, MediaCacheManager on
 * the IO dispatcher, and privacy, blocked users and sessions through BralebexVm loaders that the
 * page starts when it enters composition. Confirmation dialogs on each page are driven by that
 * page's own remembered flags, so they close when the page is left.
 */
package ru.bralebex.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Smartphone
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.bralebex.app.BralebexVm
import ru.bralebex.app.data.ChatAppearancePrefs
import ru.bralebex.app.data.MediaCacheCategory
import ru.bralebex.app.data.MediaCacheManager
import ru.bralebex.app.data.MediaCacheUsage
import ru.bralebex.app.data.NotificationPrefs
import ru.bralebex.app.migBlue
import ru.bralebex.app.model.PrivacySettings
import ru.bralebex.app.model.UserSession

// The settings screen and its sub-pages. Labels come from SettingsScreenSlots where it has them.

/** Grey behind the settings cards. */
private val SettingsBackground = Color(0xFFF1F3F5)

/** Outgoing bubble of the appearance preview. */
private val PreviewOutgoing = Color(0xFFDCF3FF)

/** Chat background when no wallpaper is chosen. */
private val PreviewDefaultBackground = Color(0xFFE7EBEE)

/**
 * The title is used twice: as the top bar title while the page is open and as the label of its row
 * in SettingsMain, so changing it changes both. Enum values are Serializable, which lets
 * rememberSaveable keep the open page across configuration changes.
 */
private enum class SettingsPage(val title: String) {
    CHATS("Оформление чатов"),
    NOTIFICATIONS("Уведомления"),
    STORAGE("Данные и память"),
    PRIVACY("Конфиденциальность"),
    BLACKLIST("Чёрный список"),
    SESSIONS("Активные сеансы"),
    SECURITY("Безопасность"),
}

/** RootScreen.SETTINGS: the list of settings groups, each opening its page in place. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(vm: BralebexVm) {
    // The context is only needed to build the ChatAppearancePrefs below.
    val context = LocalContext.current
    val slots = SettingsScreenSlots
    // Remembered at screen level rather than inside the chats page, so one instance is reused each
    // time CHATS is opened while this screen stays composed.
    val prefs = remember { ChatAppearancePrefs(context) }
    // Null shows the group list. rememberSaveable keeps the open page across rotation or process
    // recreation.
    var page by rememberSaveable { mutableStateOf<SettingsPage?>(null) }
    // Plain remember, unlike page, so an open not-ready dialog is dropped on a configuration
    // change while the page itself stays.
    var notice by remember { mutableStateOf(false) }
    // Enabled only while a page is open. On the group list, the back press passes to whatever
    // handles it below this screen.
    BackHandler(page != null) { page = null }
    Scaffold(
        containerColor = SettingsBackground,
        topBar = {
            TopAppBar(
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = migBlue, titleContentColor = Color.White,
                    navigationIconContentColor = Color.White, actionIconContentColor = Color.White,
                ),
                navigationIcon = {
                    if (page != null) IconButton({ page = null }, Modifier.testTag("settingsBack"), content = slots.settingsBackIcon)
                },
                title = { Text(page?.title ?: "Настройки", maxLines = 1, overflow = TextOverflow.Ellipsis) },
                actions = {
                    if (page == SettingsPage.CHATS) {
                        // Shown only on the chats page. It does nothing but return to the list,
                        // because this file keeps no draft values for that page that would need
                        // committing.
                        TextButton({ page = null }, colors = ButtonDefaults.textButtonColors(contentColor = Color.White), content = slots.chatSettingsDoneLabel)
                    }
                },
            )
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // Each page composable enters composition only while selected, so the LaunchedEffect
            // loaders on the privacy, blacklist and session pages run again every time those pages
            // are opened.
            when (page) {
                null -> SettingsMain { page = it }
                SettingsPage.CHATS -> ChatSettingsContent(prefs)
                SettingsPage.NOTIFICATIONS -> NotificationSettingsContent()
                SettingsPage.STORAGE -> StorageSettingsContent()
                SettingsPage.PRIVACY -> PrivacySettingsContent(vm)
                SettingsPage.BLACKLIST -> BlacklistContent(vm)
                SettingsPage.SESSIONS -> SessionsContent(vm)
                // The security page only gets a callback, so its dialog belongs to SettingsScreen
                // and shows above the page body.
                SettingsPage.SECURITY -> SecurityContent { notice = true }
            }
        }
    }
    // Only the SECURITY branch sets this flag. The dialog has a single confirm button that clears
    // it.
    if (notice) {
        AlertDialog(
            onDismissRequest = { notice = false },
            confirmButton = { TextButton({ notice = false }, content = slots.noticeConfirmLabel) },
            text = slots.notReadyNoticeText,
        )
    }
}

/**
 * Two cards of navigation rows. The general rows use generalRowChevron and the privacy rows use
 * privacyRowChevron. Each row hands its SettingsPage to open, which sets the page in
 * SettingsScreen.
 */
@Composable
private fun SettingsMain(open: (SettingsPage) -> Unit) {
    val slots = SettingsScreenSlots
    // Scrollable, so the cards stay reachable on short screens or with large font scaling.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        SettingsCard {
            SettingsGroupTitle("Основные")
            SettingsNavRow(Icons.Default.Palette, SettingsPage.CHATS, slots.generalRowChevron, open)
            SettingsNavRow(Icons.Default.Notifications, SettingsPage.NOTIFICATIONS, slots.generalRowChevron, open)
            SettingsNavRow(Icons.Default.Storage, SettingsPage.STORAGE, slots.generalRowChevron, open)
        }
        SettingsCard {
            SettingsGroupTitle("Приватность")
            SettingsNavRow(Icons.Default.Lock, SettingsPage.PRIVACY, slots.privacyRowChevron, open)
            SettingsNavRow(Icons.Default.Block, SettingsPage.BLACKLIST, slots.privacyRowChevron, open)
            SettingsNavRow(Icons.Default.Devices, SettingsPage.SESSIONS, slots.privacyRowChevron, open)
            SettingsNavRow(Icons.Default.Security, SettingsPage.SECURITY, slots.privacyRowChevron, open)
        }
    }
}

/** A white rounded card on the grey settings background. */
@Composable
private fun SettingsCard(content: @Composable ColumnScope.() -> Unit) {
    // Modifier order matters here. The first padding leaves a margin outside the card, clip and
    // then background make the white area rounded, and the last padding adds space inside the
    // white bottom edge.
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp).clip(RoundedCornerShape(14.dp)).background(Color.White)
            .padding(bottom = 8.dp),
        content = content,
    )
}

@Composable
private fun SettingsNavRow(icon: ImageVector, page: SettingsPage, chevron: @Composable () -> Unit, open: (SettingsPage) -> Unit) {
    // clickable sits before padding, so the touch area covers the whole padded row, not just its
    // text.
    Row(
        Modifier.fillMaxWidth().clickable { open(page) }.padding(horizontal = 18.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, tint = migBlue)
        Spacer(Modifier.width(16.dp))
        // The weighted title takes the leftover width, which pushes the chevron to the end of the
        // row.
        Text(page.title, color = SettingsInk, fontSize = 16.sp, modifier = Modifier.weight(1f))
        chevron()
    }
}

/** A line of text and a value or control at its end. */
@Composable
private fun SettingsRow(title: String, subtitle: String? = null, modifier: Modifier = Modifier, trailing: @Composable () -> Unit = {}) {
    // The caller's modifier comes first, so a clickable or toggleable it passes covers the padded
    // row.
    Row(modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 11.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, color = SettingsInk, fontSize = 16.sp)
            // A null subtitle gives a single-line row. The storage page passes cache sizes here.
            if (subtitle != null) Text(subtitle, color = SettingsMuted, fontSize = 13.sp)
        }
        trailing()
    }
}

/**
 * Chat appearance: a preview with the chosen wallpaper and corner radius, the message text size
 * and corner radius sliders, the chat list's preview lines and the wallpaper grid.
 */
@Composable
fun ChatSettingsContent(prefs: ChatAppearancePrefs) {
    val slots = SettingsScreenSlots
    // remember keyed on prefs builds each helper once per prefs instance, so the sliders and tiles
    // get the same callback objects on every recomposition. The Slider takes setTextSize and
    // setCornerRadius as its value callback, which requires them to be callable with a Float.
    val setTextSize = remember(prefs) { MessageTextSizeSetter(prefs) }
    val setCornerRadius = remember(prefs) { MessageCornerRadiusSetter(prefs) }
    val selectWallpaper = remember(prefs) { WallpaperSelector(prefs) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        SettingsCard {
            // One shape built from the stored corner radius is shared by both preview bubbles.
            val shape = RoundedCornerShape(prefs.messageCornerRadiusDp.dp)
            Box(Modifier.fillMaxWidth().padding(12.dp).height(150.dp).clip(RoundedCornerShape(12.dp)).background(PreviewDefaultBackground)) {
                // A null resource leaves PreviewDefaultBackground showing behind the bubbles.
                wallpaperResource(prefs.wallpaperId)?.let {
                    Image(painterResource(it), contentDescription = null, modifier = Modifier.matchParentSize(), contentScale = ContentScale.Crop)
                }
                Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Box(Modifier.clip(shape).background(Color.White)) { slots.previewIncomingText() }
                    // align(End) within the column puts the outgoing bubble on the right, as in a
                    // chat.
                    Box(Modifier.align(Alignment.End).clip(shape).background(PreviewOutgoing)) { slots.previewOutgoingText() }
                }
            }
        }
        SettingsCard {
            SettingsGroupTitle("Размер текста сообщений")
            Row(Modifier.padding(horizontal = 18.dp), verticalAlignment = Alignment.CenterVertically) {
                // Slider steps counts the stops between the ends. 12..24 with 11 steps gives 13
                // positions, 12, 13, … 24, one sp apart.
                Slider(
                    prefs.messageTextSizeSp, setTextSize, valueRange = 12f..24f, steps = 11,
                    modifier = Modifier.weight(1f).testTag("messageTextSize"),
                )
                // roundToInt shows a whole number even if the stored float is slightly off a step,
                // for example 15.999 shows as 16.
                Text(prefs.messageTextSizeSp.roundToInt().toString(), color = SettingsMuted, modifier = Modifier.padding(start = 12.dp))
            }
            SettingsGroupTitle("Скругление углов")
            Row(Modifier.padding(horizontal = 18.dp), verticalAlignment = Alignment.CenterVertically) {
                // 4..24 with 19 steps gives 21 positions, 4, 5, … 24, one dp apart.
                Slider(
                    prefs.messageCornerRadiusDp, setCornerRadius, valueRange = 4f..24f, steps = 19,
                    modifier = Modifier.weight(1f).testTag("messageCornerRadius"),
                )
                Text(prefs.messageCornerRadiusDp.roundToInt().toString(), color = SettingsMuted, modifier = Modifier.padding(start = 12.dp))
            }
        }
        SettingsCard {
            SettingsGroupTitle("Список чатов")
            // Each pair is a line count and its label. The whole row is selectable, so tapping
            // anywhere on it stores that count.
            listOf(2 to "Две строки", 3 to "Три строки").forEach { (lines, label) ->
                Row(
                    Modifier.fillMaxWidth().selectable(prefs.chatListLines == lines, role = Role.RadioButton) { prefs.updateChatListLines(lines) }
                        .padding(horizontal = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // onClick = null makes the radio only a marker. The click belongs to the row's
                    // selectable, which gives one accessible element per option.
                    RadioButton(prefs.chatListLines == lines, onClick = null, modifier = Modifier.padding(10.dp))
                    Text(label, color = SettingsInk, fontSize = 16.sp)
                }
            }
        }
        SettingsCard {
            SettingsGroupTitle("Обои")
            // Wallpaper indices are grouped into rows of three, and each index also serves as the
            // wallpaperId. With 7 names the rows are [0,1,2], [3,4,5] and [6].
            wallpaperNames.indices.chunked(3).forEach { row ->
                Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    row.forEach { id ->
                        val selected = prefs.wallpaperId == id
                        // The whole tile column is the touch target for choosing that wallpaper.
                        Column(Modifier.weight(1f).clickable { selectWallpaper(id) }, horizontalAlignment = Alignment.CenterHorizontally) {
                            // An unselected tile gets a zero-width transparent border, so both
                            // states build the same modifier chain and the tile size does not
                            // change.
                            Box(
                                Modifier.fillMaxWidth().aspectRatio(0.75f).clip(RoundedCornerShape(10.dp)).background(PreviewDefaultBackground)
                                    .border(if (selected) 2.dp else 0.dp, if (selected) migBlue else Color.Transparent, RoundedCornerShape(10.dp)),
                            ) {
                                // Without a thumbnail the tile stays the plain default grey.
                                wallpaperThumbnailResource(id)?.let {
                                    Image(painterResource(it), contentDescription = null, modifier = Modifier.matchParentSize(), contentScale = ContentScale.Crop)
                                }
                                if (selected) {
                                    // RoundedCornerShape(50) is a percentage, which makes the
                                    // check badge circular.
                                    Box(Modifier.align(Alignment.TopEnd).padding(6.dp).clip(RoundedCornerShape(50)).background(migBlue)) {
                                        slots.selectedWallpaperCheck()
                                    }
                                }
                            }
                            Text(wallpaperNames[id], color = SettingsInk, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                    }
                    // Fills a short last row with weighted spacers, so its tiles keep one third of
                    // the width. A row of one tile gets two spacers.
                    repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
    }
}

/**
 * The order here is the order of the rows. The confirmation title looks up its label with first,
 * so a category can only be offered for clearing if it has an entry in this list.
 */
private val cacheCategories = listOf(
    MediaCacheCategory.PHOTOS to "Фото",
    MediaCacheCategory.VIDEOS to "Видео",
    MediaCacheCategory.AUDIO to "Аудио и голосовые",
    MediaCacheCategory.FILES to "Файлы",
)

/** The media cache: usage per category, with clearing one category or all of them after a confirmation. */
@Composable
fun StorageSettingsContent() {
    val context = LocalContext.current
    val slots = SettingsScreenSlots
    // Remembered only while the storage page is shown. Reopening the page builds a new manager and
    // restarts the usage load keyed on it.
    val manager = remember { MediaCacheManager(context) }
    val scope = rememberCoroutineScope()
    // Null until the first load finishes. The rows show "…" meanwhile, and a null usage counts as
    // zero bytes, so every clear button stays disabled.
    var usage by remember { mutableStateOf<MediaCacheUsage?>(null) }
    // The category to clear; "all" is a null category, so the confirmation has its own flag.
    var confirm by remember { mutableStateOf(false) }
    // Paired with confirm. Null here together with confirm set to true means the whole cache.
    var category by remember { mutableStateOf<MediaCacheCategory?>(null) }
    // Reads usage on the IO dispatcher, so the main thread is not blocked, and assigns it back on
    // the composition's thread.
    LaunchedEffect(manager) { usage = withContext(Dispatchers.IO) { initialMediaCacheUsage(manager) } }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        SettingsCard {
            SettingsGroupTitle("Кэш медиа")
            cacheCategories.forEach { (item, label) ->
                SettingsRow(label, usage?.let { formatSize(it.bytes(item)) } ?: "…", Modifier.testTag("cache-${item.name}")) {
                    // Sets the category before raising the flag. The button is enabled only when
                    // that category holds more than zero bytes.
                    IconButton({ category = item; confirm = true }, enabled = (usage?.bytes(item) ?: 0L) > 0L) {
                        Icon(Icons.Default.Delete, contentDescription = "Очистить: $label", tint = SettingsMuted)
                    }
                }
            }
            SettingsRow("Всего", usage?.let { formatSize(it.totalBytes) } ?: "…")
            // Clearing everything is expressed as a null category, and the button is enabled only
            // when the total is above zero.
            OutlinedButton(
                { category = null; confirm = true },
                Modifier.padding(horizontal = 18.dp, vertical = 6.dp).fillMaxWidth(),
                enabled = (usage?.totalBytes ?: 0L) > 0L,
            ) { Text("Очистить весь кэш") }
        }
    }
    if (confirm) {
        // Copies the delegated state into a val. This lets the else branch treat it as non-null,
        // and the click lambda keeps the category that was shown in the dialog.
        val target = category
        AlertDialog(
            onDismissRequest = { confirm = false },
            title = { Text(if (target == null) "Очистить весь кэш?" else "Очистить «${cacheCategories.first { it.first == target }.second}»?") },
            text = { Text("Файлы загрузятся снова, когда понадобятся.") },
            confirmButton = {
                TextButton(
                    {
                        // The dialog closes at once, and the clearing continues in the background.
                        confirm = false
                        // The scope comes from rememberCoroutineScope, so this job is cancelled if
                        // the storage page leaves composition before it finishes.
                        scope.launch {
                            usage = withContext(Dispatchers.IO) {
                                // Clears first and then measures again in the same IO block, so
                                // usage is assigned once with the state after clearing.
                                if (target == null) manager.clearAll() else manager.clearCategory(target)
                                updatedMediaCacheUsage(manager)
                            }
                        }
                    },
                    Modifier.testTag("confirmClear"),
                    content = slots.clearCacheConfirmLabel,
                )
            },
            dismissButton = { TextButton({ confirm = false }, content = slots.clearCacheCancelLabel) },
        )
    }
}

/** Toggles of NotificationPrefs, which BralebexNotifications reads when it posts. */
@Composable
private fun NotificationSettingsContent() {
    val context = LocalContext.current
    // Remembered only while the page is shown, and rebuilt each time it is opened.
    val prefs = remember { NotificationPrefs(context) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        SettingsCard {
            SettingsGroupTitle("Сообщения")
            // Each switch gets the stored value as its start and a setter that writes the
            // NotificationPrefs property.
            NotificationSwitch("Личные чаты", prefs.privateMessages) { prefs.privateMessages = it }
            NotificationSwitch("Группы", prefs.groupMessages) { prefs.groupMessages = it }
            NotificationSwitch("Реакции", prefs.reactions) { prefs.reactions = it }
            NotificationSwitch("Звонки", prefs.calls) { prefs.calls = it }
        }
        SettingsCard {
            SettingsGroupTitle("Звук")
            NotificationSwitch("Звук в личных чатах", prefs.privateSound) { prefs.privateSound = it }
            NotificationSwitch("Звук в группах", prefs.groupSound) { prefs.groupSound = it }
        }
        SettingsCard {
            SettingsGroupTitle("Вид")
            NotificationSwitch("Текст сообщения", prefs.messagePreview) { prefs.messagePreview = it }
            NotificationSwitch("Текст на экране блокировки", prefs.lockScreenPreview) { prefs.lockScreenPreview = it }
            NotificationSwitch("Счётчик на значке", prefs.badge) { prefs.badge = it }
        }
    }
}

/**
 * The switch keeps its own checked state, seeded from initial only on first composition. A later
 * change to initial does not update it while the page stays shown.
 */
@Composable
private fun NotificationSwitch(label: String, initial: Boolean, onChange: (Boolean) -> Unit) {
    var checked by remember { mutableStateOf(initial) }
    // The local state is updated before onChange writes the preference. Tapping anywhere on the
    // row toggles it.
    SettingsRow(label, modifier = Modifier.toggleable(checked, role = Role.Switch) { checked = it; onChange(it) }) {
        // With no handler of its own, the Switch only shows the state, and the row's toggleable
        // takes the click.
        Switch(checked, onCheckedChange = null)
    }
}

/**
 * Each key both selects a field in privacyValue and is sent to updatePrivacy, so a new entry here
 * needs a matching branch there.
 */
private val privacyKeys = listOf(
    "phone_visibility" to "Номер телефона",
    "phone_search" to "Поиск по номеру",
    "last_seen_visibility" to "Время последнего входа",
    "avatar_visibility" to "Фото профиля",
    "bio_visibility" to "О себе",
    "group_invites" to "Приглашения в группы",
    "message_permission" to "Сообщения",
    "call_permission" to "Звонки",
)

/**
 * Maps stored values to labels. A value not listed here shows as "…" in its row.
 */
private val privacyValues = listOf("everyone" to "Все", "contacts" to "Мои контакты", "nobody" to "Никто")

/**
 * Any key without its own branch, including call_permission, falls into else and reads
 * call_permission.
 */
private fun privacyValue(settings: PrivacySettings, key: String): String = when (key) {
    "phone_visibility" -> settings.phone_visibility
    "phone_search" -> settings.phone_search
    "last_seen_visibility" -> settings.last_seen_visibility
    "avatar_visibility" -> settings.avatar_visibility
    "bio_visibility" -> settings.bio_visibility
    "group_invites" -> settings.group_invites
    "message_permission" -> settings.message_permission
    else -> settings.call_permission
}

/** Who may see or reach the user, read from and written to the server one key at a time. */
@Composable
private fun PrivacySettingsContent(vm: BralebexVm) {
    // Asks the view model to load the settings each time the page enters composition.
    LaunchedEffect(Unit) { vm.loadPrivacy() }
    // Null until loaded. While null, the rows show "…" and ignore taps.
    val privacy = vm.privacy
    // Holds the key and label of the row whose choice dialog is open, or null when no dialog is
    // shown.
    var choosing by remember { mutableStateOf<Pair<String, String>?>(null) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        SettingsCard {
            SettingsGroupTitle("Кто может видеть и писать")
            privacyKeys.forEach { (key, label) ->
                val value = privacy?.let { privacyValue(it, key) }
                SettingsRow(label, modifier = Modifier.clickable(enabled = privacy != null) { choosing = key to label }) {
                    Text(privacyValues.firstOrNull { it.first == value }?.second ?: "…", color = migBlue, fontSize = 14.sp)
                }
            }
        }
    }
    // Copies the delegated state into a local val so the null check below lets it be destructured
    // as non-null.
    val current = choosing
    // The dialog also needs the loaded settings. If privacy became null, the dialog would hide
    // while choosing stays set.
    if (current != null && privacy != null) {
        val (key, label) = current
        AlertDialog(
            onDismissRequest = { choosing = null },
            title = { Text(label) },
            text = {
                Column {
                    privacyValues.forEach { (value, valueLabel) ->
                        Row(
                            Modifier.fillMaxWidth().selectable(privacyValue(privacy, key) == value, role = Role.RadioButton) {
                                choosing = null
                                vm.updatePrivacy(key, value)
                            },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The radio is only a marker. The click belongs to the row.
                            RadioButton(privacyValue(privacy, key) == value, onClick = null, modifier = Modifier.padding(10.dp))
                            Text(valueLabel)
                        }
                    }
                }
            },
            confirmButton = { TextButton({ choosing = null }) { Text("Закрыть") } },
        )
    }
}

/** The users the own account blocked, each with an unblock button. */
@Composable
private fun BlacklistContent(vm: BralebexVm) {
    // Reloads the blocked list each time the page is opened.
    LaunchedEffect(Unit) { vm.loadBlockedUsers() }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        SettingsCard {
            SettingsGroupTitle("Заблокированные")
            // Also shown before the first load finishes, because nothing here separates "loading"
            // from "empty".
            if (vm.blockedUsers.isEmpty()) {
                Text("Список пуст", color = SettingsMuted, modifier = Modifier.padding(horizontal = 18.dp, vertical = 12.dp))
            }
            // The id sent for unblocking is blocked_id, or the embedded user's id when blocked_id
            // is blank.
            vm.blockedUsers.forEach { entry ->
                val userId = entry.blocked_id.ifBlank { entry.user.id }
                val name = vm.displayNameForUser(entry.user)
                Row(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Avatar(name, entry.user.avatar_url, 44)
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) {
                        Text(name, color = SettingsInk, fontSize = 16.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        entry.user.username?.let { Text("@$it", color = SettingsMuted, fontSize = 13.sp) }
                    }
                    // Every unblock button is disabled together while any privacy action is in
                    // progress.
                    TextButton({ vm.unblockUser(userId) }, Modifier.testTag("unblock-$userId"), enabled = !vm.privacyActionBusy, content = SettingsScreenSlots.unblockLabel)
                }
            }
        }
    }
}

/**
 * Uses the device label if it is not blank, then the platform, then a fixed fallback. A label of "
 * " with a null platform gives "Неизвестное устройство". A blank platform is not skipped.
 */
private fun sessionTitle(session: UserSession): String =
    session.device_label?.takeIf { it.isNotBlank() } ?: session.platform ?: "Неизвестное устройство"

/** The account's signed-in devices: end one, or all but this one. */
@Composable
private fun SessionsContent(vm: BralebexVm) {
    val slots = SettingsScreenSlots
    // Reloads the sessions each time the page is opened.
    LaunchedEffect(Unit) { vm.loadSessions() }
    // ending holds the session whose dialog is open. endingOthers drives the separate dialog for
    // ending all the other sessions.
    var ending by remember { mutableStateOf<UserSession?>(null) }
    var endingOthers by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        SettingsCard {
            SettingsGroupTitle("Устройства")
            // Every row opens the end dialog, including the current one. That case gets its own
            // dialog below.
            vm.sessions.forEach { session ->
                Row(
                    Modifier.fillMaxWidth().clickable { ending = session }.padding(horizontal = 18.dp, vertical = 10.dp).testTag("session-${session.id}"),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Default.Smartphone, contentDescription = null, tint = if (session.current) migBlue else SettingsMuted)
                    Spacer(Modifier.width(14.dp))
                    Column(Modifier.weight(1f)) {
                        Text(sessionTitle(session), color = SettingsInk, fontSize = 16.sp)
                        // Joins whichever parts exist with " · ". A current session with no
                        // address and no time shows only "Текущий сеанс". A blank time label is
                        // dropped, while a blank address is kept.
                        Text(
                            listOfNotNull(
                                if (session.current) "Текущий сеанс" else null,
                                session.ip_address,
                                session.last_seen_at?.let(::chatTimeLabel)?.takeIf { it.isNotBlank() },
                            ).joinToString(" · "),
                            color = if (session.current) migBlue else SettingsMuted,
                            fontSize = 13.sp,
                        )
                    }
                }
            }
        }
        Column(Modifier.padding(horizontal = 12.dp, vertical = 6.dp)) {
            // Enabled only when at least one session is not the current one.
            OutlinedButton(
                { endingOthers = true },
                Modifier.fillMaxWidth().testTag("endOtherSessions"),
                enabled = vm.sessions.any { !it.current },
                content = slots.endOtherSessionsButtonLabel,
            )
            // Runs the same loader as entering the page.
            TextButton({ vm.loadSessions() }, Modifier.fillMaxWidth().testTag("reloadSessions"), content = slots.reloadSessionsLabel)
        }
    }
    // Which dialog appears depends on the session's current flag. In both dialogs, confirming
    // clears ending before the action is called.
    ending?.let { session ->
        if (!session.current) {
            AlertDialog(
                onDismissRequest = { ending = null },
                title = slots.endSessionTitle,
                text = { Text(sessionTitle(session)) },
                confirmButton = { TextButton({ ending = null; vm.terminateSession(session) }, Modifier.testTag("confirmEndSession"), content = slots.endSessionConfirmLabel) },
                dismissButton = { TextButton({ ending = null }, content = slots.endSessionCancelLabel) },
            )
        } else {
            // Ending this device's own session is signing out.
            AlertDialog(
                onDismissRequest = { ending = null },
                title = { Text(sessionTitle(session)) },
                text = { Text("Это текущий сеанс: после завершения вы выйдете из аккаунта на этом устройстве.") },
                confirmButton = { TextButton({ ending = null; LogoutAction(vm)() }, content = slots.endCurrentSessionConfirmLabel) },
                dismissButton = { TextButton({ ending = null }, content = slots.endCurrentSessionCancelLabel) },
            )
        }
    }
    // Confirming clears the flag and then asks the view model to end every session except the
    // current one.
    if (endingOthers) {
        AlertDialog(
            onDismissRequest = { endingOthers = false },
            title = slots.endOtherSessionsTitle,
            text = slots.endOtherSessionsText,
            confirmButton = {
                TextButton({ endingOthers = false; vm.terminateOtherSessions() }, Modifier.testTag("confirmEndOtherSessions"), content = slots.endOtherSessionsConfirmLabel)
            },
            dismissButton = { TextButton({ endingOthers = false }, content = slots.endOtherSessionsCancelLabel) },
        )
    }
}

/** Security: two-factor authentication is not there yet; its row tells so and the card describes it. */
@Composable
private fun SecurityContent(onNotice: () -> Unit) {
    // Every visible part comes from SettingsScreenSlots. The row's tap only calls onNotice, which
    // opens the not-ready dialog owned by SettingsScreen.
    val slots = SettingsScreenSlots
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        SettingsCard {
            Row(
                Modifier.fillMaxWidth().clickable(onClick = onNotice).padding(horizontal = 18.dp, vertical = 14.dp).testTag("twoFactor"),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                slots.twoFactorIcon()
                Spacer(Modifier.width(16.dp))
                Column(Modifier.weight(1f)) {
                    slots.twoFactorTitle()
                    slots.twoFactorSubtitle()
                }
                Spacer(Modifier.width(8.dp))
                slots.twoFactorTrailingText()
            }
        }
        // The slot is passed directly as the card's ColumnScope content.
        SettingsCard(slots.twoFactorSetupCard)
    }
}
