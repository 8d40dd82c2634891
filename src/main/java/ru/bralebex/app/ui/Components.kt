/*
 * Draws the shared Compose pieces of the chat screens: colour constants, section headers, a round
 * avatar, a swipe-to-reply wrapper, rows for chats, users, phonebook contacts, search hits, group
 * members, and scheduled and queued messages, and reaction chips. Rows receive model objects and
 * callbacks and keep almost no state of their own; the exceptions are the swipe offset in
 * SwipeToReplyBox and the remembered image request and appearance preferences. Plain helpers
 * (initialsOf, chatTimeLabel, isChatMuted, groupRoleLabel) turn model fields into display text
 * during composition. Every row that shows a picture goes through Avatar, directly or through
 * PresenceAvatar, so its initials fallback and token header apply to all of them.
 */
package ru.bralebex.app.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import coil3.network.NetworkHeaders
import coil3.network.httpHeaders
import coil3.request.ImageRequest
import kotlin.math.roundToInt
import ru.bralebex.app.BralebexVm
import ru.bralebex.app.data.ChatAppearancePrefs
import ru.bralebex.app.data.DevicePhoneContact
import ru.bralebex.app.data.PendingOutboundMessage
import ru.bralebex.app.data.SessionStore
import ru.bralebex.app.migBlue
import ru.bralebex.app.model.Chat
import ru.bralebex.app.model.GroupMember
import ru.bralebex.app.model.Message
import ru.bralebex.app.model.SearchMessage
import ru.bralebex.app.model.User
import ru.bralebex.app.userDisplayName

// Shared building blocks of the screens: colours, headers, avatar, list rows, chips.

/** Light rule under list rows. */
val DividerColor = Color(0xFFE6E9EC)

/** Body text of the settings screens. */
val SettingsInk = Color(0xFF1C2329)

/** Secondary text and icons of the settings screens. */
val SettingsMuted = Color(0xFF7D8790)

/**
 * Used only for the presence dot drawn by PresenceAvatar.
 */
private val OnlineGreen = Color(0xFF4CAF50)

/** Title of a group inside a settings card. */
@Composable
fun SettingsGroupTitle(title: String) {
    Text(
        title,
        modifier = Modifier.padding(start = 18.dp, end = 18.dp, top = 14.dp),
        color = migBlue,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

/** Section header of a list ("ЧАТЫ", "НА СЕРВЕРЕ", …). */
@Composable
fun SectionHeader(title: String) {
    Text(
        title,
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 14.dp, bottom = 6.dp),
        color = SecondaryText,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

/** Up to two initials of a name, upper case. */
internal fun initialsOf(name: String): String =
    name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.take(2)
        .joinToString("") { it.take(1) }.uppercase().ifEmpty { "?" }

/**
 * A round avatar of [size] dp: the picture at [url] when there is one (our server gets the session
 * token), otherwise, and while it loads, the initials of [name] on a blue circle.
 */
@Composable
fun Avatar(name: String, url: String?, size: Int, modifier: Modifier = Modifier) {
    // Avatar turns the url into a request once per absolute url. The initials stay underneath, so
    // they show until the picture draws and wherever it never does.
    val context = LocalContext.current
    val absolute = absoluteMediaUrl(url)
    // The request is remembered on the absolute url alone. The session token is therefore read
    // when the url first appears, not on every recomposition.
    val request = remember(absolute) {
        absolute?.let {
            // Only urls that isOwnMediaUrl accepts get the token. Other hosts receive the request
            // without an Authorization header.
            val token = if (isOwnMediaUrl(it)) SessionStore(context.applicationContext).accessToken else null
            // The Bearer header is added only for a non-blank token. A null or blank token leaves
            // the header set empty rather than sending an empty bearer value.
            ImageRequest.Builder(context).data(it).httpHeaders(NetworkHeaders.Builder().apply { token?.takeIf(String::isNotBlank)?.let { t -> set("Authorization", "Bearer $t") } }.build()).build()
        }
    }
    Box(
        modifier.size(size.dp).clip(CircleShape).background(migBlue),
        contentAlignment = Alignment.Center,
    ) {
        // The font scales with the circle at 0.38 of its size. For example, size 52 gives 19.76
        // sp.
        Text(initialsOf(name), color = Color.White, fontSize = (size * 0.38f).sp, fontWeight = FontWeight.SemiBold)
        // A null url, or one that absoluteMediaUrl turns into null, leaves only the initials.
        if (request != null) {
            // AsyncImage comes after the Text in the Box, so it paints over the initials. The clip
            // is repeated so that the cropped picture keeps the circle.
            AsyncImage(request, name, Modifier.size(size.dp).clip(CircleShape), contentScale = ContentScale.Crop)
        }
    }
}

/** Leading icon of the scheduled and pending rows. */
@Composable
fun SmsLeadingIcon(modifier: Modifier) {
    // The caller's modifier sets the circle's size, and the 18 dp icon is centred inside it.
    Box(modifier.clip(CircleShape).background(migBlue.copy(alpha = 0.12f)), contentAlignment = Alignment.Center) {
        Icon(Icons.Default.Sms, contentDescription = null, tint = migBlue, modifier = Modifier.size(18.dp))
    }
}

/** Centred day chip over the first message of a day. */
@Composable
fun DateChip(label: String) {
    Box(Modifier.fillMaxWidth().padding(vertical = 6.dp), contentAlignment = Alignment.Center) {
        Surface(shape = RoundedCornerShape(12.dp), color = Color(0x99000000)) {
            Text(label, color = Color.White, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 10.dp, vertical = 3.dp))
        }
    }
}

/** The band over the first unread message. */
@Composable
fun NewMessagesChip() {
    // The outer 6 dp padding stays transparent. The background then covers the inner 4 dp padding
    // and the text, so the band is taller than the label.
    Box(
        Modifier.fillMaxWidth().padding(vertical = 6.dp).background(Color.White.copy(alpha = 0.85f)).padding(vertical = 4.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text("Новые сообщения", color = migBlue, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Lets [content] be dragged to the right; released past the threshold it calls [onSwipeReply]
 * (with a haptic tick when the threshold is crossed). A null [onSwipeReply] turns the gesture off.
 */
@Composable
internal fun SwipeToReplyBox(onSwipeReply: (() -> Unit)?, modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) {
    val haptic: HapticFeedback = LocalHapticFeedback.current
    val density = LocalDensity.current
    // Both distances are converted to pixels for the current density. On a density of 2.0 the
    // threshold is 128 px and the limit is 192 px.
    val thresholdPx = with(density) { 64.dp.toPx() }
    val maxPx = with(density) { 96.dp.toPx() }
    // The offset and crossed flags are handed to the handler, which owns how they change. This
    // composable only reads the offset to draw the icon and shift the content.
    val swipeOffset = remember { mutableFloatStateOf(0f) }
    val crossed = remember { mutableStateOf(false) }
    // pointerInput is keyed on the callback and both distances, so the gesture coroutine restarts
    // when any of them changes. A null callback attaches no pointer handling at all.
    val gesture = if (onSwipeReply == null) Modifier else Modifier.pointerInput(onSwipeReply, thresholdPx, maxPx) {
        SwipeToReplyHandler(thresholdPx, onSwipeReply, swipeOffset, crossed, maxPx, haptic).run { invoke() }
    }
    Box(modifier.then(gesture)) {
        // The reply icon exists only while the content is shifted right.
        if (swipeOffset.floatValue > 0f) {
            // The icon fades in with the drag, at offset divided by threshold, clamped to 0..1.
            // Halfway to the threshold gives alpha 0.5, and any point past the threshold gives
            // full opacity.
            Icon(
                Icons.AutoMirrored.Filled.Reply,
                contentDescription = null,
                tint = migBlue,
                modifier = Modifier.align(Alignment.CenterStart).padding(start = 12.dp).alpha((swipeOffset.floatValue / thresholdPx).coerceIn(0f, 1f)),
            )
        }
        // The lambda form of offset reads the state at placement, and the value is rounded to
        // whole pixels for IntOffset.
        Box(Modifier.offset { IntOffset(swipeOffset.floatValue.roundToInt(), 0) }) { content() }
    }
}

/**
 * A message row of the chat list. In selection mode it shows a check mark and a tap toggles the
 * selection; otherwise a swipe to the right replies.
 */
@Composable
fun SelectionMessageRow(
    selectionMode: Boolean,
    selected: Boolean,
    onSelectionClick: () -> Unit,
    onReplyClick: () -> Unit,
    content: @Composable () -> Unit,
) {
    // Only selection mode makes the whole row clickable. Outside it, taps go to whatever the
    // content handles.
    val rowModifier = Modifier
        .fillMaxWidth()
        .background(if (selected) migBlue.copy(alpha = 0.12f) else Color.Transparent)
        .then(if (selectionMode) Modifier.clickable(onClick = onSelectionClick) else Modifier)
    Row(rowModifier, verticalAlignment = Alignment.CenterVertically) {
        if (selectionMode) {
            Icon(
                if (selected) Icons.Default.CheckCircle else Icons.Default.RadioButtonUnchecked,
                contentDescription = if (selected) "Выбрано" else "Не выбрано",
                tint = if (selected) migBlue else SecondaryText,
                modifier = Modifier.padding(start = 10.dp).size(22.dp),
            )
        }
        // In selection mode a null callback is passed, so the swipe gesture is off while
        // selecting.
        SwipeToReplyBox(if (selectionMode) null else onReplyClick, Modifier.weight(1f)) { content() }
    }
}

/** "HH:mm" for today, "dd.MM" this year, else "dd.MM.yy". */
internal fun chatTimeLabel(iso: String?): String {
    // A null or unparseable timestamp returns an empty label, not a placeholder.
    val ms = parseIsoMs(iso) ?: return ""
    // The instant is placed in the device zone. LocalDate.now() also uses that zone, so "today" is
    // compared within the same zone.
    val time = java.time.Instant.ofEpochMilli(ms).atZone(java.time.ZoneId.systemDefault())
    val today = java.time.LocalDate.now()
    // The checks run from narrowest to widest. A time from today gives hours and minutes, a time
    // from earlier this year gives day and month, and any other gives day, month and a two-digit
    // year.
    val pattern = when {
        time.toLocalDate() == today -> "HH:mm"
        time.year == today.year -> "dd.MM"
        else -> "dd.MM.yy"
    }
    return time.format(java.time.format.DateTimeFormatter.ofPattern(pattern))
}

/** A muted chat: notifications off, or muted until a time still ahead. */
internal fun isChatMuted(chat: Chat): Boolean =
    chat.notifications != "all" || (parseIsoMs(chat.mute_until) ?: 0L) > System.currentTimeMillis()

/** Chat list row: avatar, name, last message or draft, time, unread badge, pinned and muted marks. */
@Composable
fun ChatRow(chat: Chat, vm: BralebexVm, onClick: () -> Unit, onLongClick: (() -> Unit)? = null) {
    // The chat's own name comes first. Without one, the saved-messages chat gets its label and any
    // other chat gets a generic one.
    val title = chat.name ?: if (chat.is_saved) "Избранное" else "Чат"
    val muted = isChatMuted(chat)
    // The chat list shows "lines" lines a row: the title and the rest for the last message.
    val context = LocalContext.current
    // The prefs object is remembered without a key, so one instance serves every recomposition of
    // this row. One line of the configured count is taken by the title.
    val previewLines = remember { ChatAppearancePrefs(context) }.chatListLines - 1
    Row(
        Modifier.fillMaxWidth().combinedClickable(onLongClick = onLongClick, onClick = onClick).padding(horizontal = 14.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Avatar(title, chat.avatar_url, 52)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // With fill = false the title shares the space left after the icon and time
                // equally with the weighted spacer. It is as wide as its text up to that share and
                // ellipsized beyond it, while the spacer pushes the time to the end.
                Text(title, fontWeight = FontWeight.SemiBold, fontSize = 16.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f, fill = false))
                if (muted) Icon(Icons.Default.NotificationsOff, "Без звука", tint = SecondaryText, modifier = Modifier.padding(start = 4.dp).size(14.dp))
                Spacer(Modifier.weight(1f))
                Text(chatTimeLabel(chat.last_message_at), color = SecondaryText, fontSize = 12.sp)
            }
            Spacer(Modifier.size(2.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A blank draft counts as no draft.
                val draft = chat.draft?.takeIf { it.isNotBlank() }
                // A draft replaces the preview entirely. The "Вы: " prefix is added only when a
                // non-null sender id equals the viewer's id.
                val preview = when {
                    draft != null -> null
                    chat.last_message_sender_id != null && chat.last_message_sender_id == vm.myUserId -> "Вы: " + chat.last_message.orEmpty()
                    else -> chat.last_message.orEmpty()
                }
                Row(Modifier.weight(1f)) {
                    if (draft != null) {
                        Text("Черновик: ", color = MaterialTheme.colorScheme.error, fontSize = 14.sp, maxLines = 1)
                        Text(draft, color = SecondaryText, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    } else {
                        // preview is null only when a draft exists, and that case takes the other
                        // branch. orEmpty satisfies the type.
                        Text(preview.orEmpty(), color = SecondaryText, fontSize = 14.sp, maxLines = previewLines, overflow = TextOverflow.Ellipsis)
                    }
                }
                if (chat.pinned) Icon(Icons.Default.PushPin, "Закреплён", tint = SecondaryText, modifier = Modifier.padding(start = 6.dp).size(16.dp))
                // Nothing is shown at zero unread. The badge is grey for muted chats.
                if (chat.unread > 0) UnreadBadge(chat.unread, muted)
            }
        }
    }
}

/**
 * The minimum size keeps a single digit in a 22 dp circle, while longer counts widen it into a
 * pill through the horizontal padding.
 */
@Composable
private fun UnreadBadge(count: Int, muted: Boolean) {
    Box(
        Modifier.padding(start = 6.dp).defaultMinSize(minWidth = 22.dp, minHeight = 22.dp).clip(CircleShape)
            .background(if (muted) SecondaryText else migBlue).padding(horizontal = 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Counts above 999 are capped in text. For example, 1000 shows "999+".
        Text(if (count > 999) "999+" else count.toString(), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** Avatar with a green dot when [online]. */
@Composable
private fun PresenceAvatar(name: String, url: String?, online: Boolean) {
    Box {
        Avatar(name, url, 48)
        if (online) {
            // The 13 dp white circle is padded by 2 dp before the green fill. This leaves a 9 dp
            // green dot inside a white ring that separates it from the picture.
            Box(
                Modifier.align(Alignment.BottomEnd).size(13.dp).clip(CircleShape).background(Color.White).padding(2.dp)
                    .clip(CircleShape).background(OnlineGreen),
            )
        }
    }
}

/** A user: the phonebook name or display name, a subtitle (username or presence) and an online mark. */
@Composable
fun UserRow(user: User, contactName: String?, subtitle: String?, online: Boolean, onClick: () -> Unit) {
    // A blank phonebook name falls back to the display name, just as a null one does.
    val name = contactName?.takeIf { it.isNotBlank() } ?: userDisplayName(user)
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PresenceAvatar(name, user.avatar_url, online)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(name, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The subtitle turns blue when the user is online. A null subtitle leaves only the
            // name line.
            subtitle?.let { Text(it, color = if (online) migBlue else SecondaryText, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis) }
        }
    }
}

/** A phonebook contact: initials, name and phone. */
@Composable
fun DeviceContactRow(contact: DevicePhoneContact, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null url means a contact always shows initials.
        Avatar(contact.name, null, 48)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(contact.name, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(contact.phone, color = SecondaryText, fontSize = 13.sp, maxLines = 1)
        }
    }
}

/** A message found by the global search: its chat, sender and text, and its date. */
@Composable
fun SearchMessageRow(message: SearchMessage, onClick: () -> Unit) {
    // A missing chat gives a generic name and a null avatar url, so the avatar shows initials.
    val chatName = message.chat?.name ?: "Чат"
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Avatar(chatName, message.chat?.avatar_url, 48)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(chatName, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                // The publish time is preferred. createdAt is used only when published_at is null.
                Text(chatTimeLabel(message.published_at ?: message.createdAt), color = SecondaryText, fontSize = 12.sp)
            }
            val sender = message.sender?.let(::userDisplayName)
            // Null parts are dropped before joining, so the ": " separator appears only when both
            // the sender and the text exist.
            Text(
                listOfNotNull(sender, message.content).joinToString(": "),
                color = SecondaryText,
                fontSize = 14.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/** Russian label of a group role. */
internal fun groupRoleLabel(role: String): String = when (role) {
    "owner" -> "владелец"
    "admin" -> "администратор"
    "moderator" -> "модератор"
    else -> "участник"
}

/** A group member: avatar, name, role, and the manage/remove buttons the viewer may use. */
@Composable
fun GroupMemberRow(
    member: GroupMember,
    localName: String?,
    canChangeRole: Boolean,
    canRemoveMember: Boolean,
    onManageMember: () -> Unit,
    onRemoveMember: () -> Unit,
) {
    // A local name is tried first, then first and last names. With both absent or blank the joined
    // string is blank, and the username or a generic label is used. A member with only a last name
    // gets it without a leading space because of the trim.
    val name = localName?.takeIf { it.isNotBlank() }
        ?: listOfNotNull(member.first_name, member.last_name).joinToString(" ").trim().ifBlank { member.username ?: "Пользователь" }
    Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Avatar(name, member.avatar_url, 44)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(name, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(groupRoleLabel(member.role), color = SecondaryText, fontSize = 13.sp)
        }
        // Each button appears only when its flag is set, so a viewer without rights sees the bare
        // row.
        if (canChangeRole) IconButton(onClick = onManageMember) { AdminIcon() }
        if (canRemoveMember) IconButton(onClick = onRemoveMember) { RemoveParticipantIcon() }
    }
}

/** Text of a scheduled message, or what it carries when it has no text. */
@Composable
fun ScheduledMessageHeadline(m: Message) {
    // Blank text falls back to the first attachment's original name, then to its preview subtitle,
    // and, with no attachments, to a generic label.
    val text = m.content.ifBlank { m.attachments.firstOrNull()?.let { it.original_name ?: mediaPreviewSubtitle(it) } ?: "Сообщение" }
    Text(text, maxLines = 2, overflow = TextOverflow.Ellipsis)
}

/** When the scheduled message goes out. */
@Composable
fun ScheduledMessageSupporting(m: Message) {
    Text(scheduledDateLabel(parseIsoMs(m.scheduled_at)), color = SecondaryText, fontSize = 13.sp)
}

/** The actions of a server-scheduled message (send now, cancel). */
@Composable
fun ScheduledMessageTrailing(vm: BralebexVm, m: Message) {
    // ScheduledActionButton gives back a composable lambda, and the trailing () invokes it here,
    // inside this composition.
    ScheduledActionButton(vm, m)()
}

/** Text of a queued message, or its file name. */
@Composable
fun PendingItemHeadline(p: PendingOutboundMessage) {
    Text(p.content.ifBlank { p.originalName ?: "Вложение" }, maxLines = 2, overflow = TextOverflow.Ellipsis)
}

/** When a queued message goes out, and whether it waits for the network or failed. */
@Composable
fun PendingItemSupporting(label: String, p: PendingOutboundMessage, due: Boolean) {
    // failed is checked first, so a failed message never shows as waiting for the network even
    // when due is true.
    val state = when {
        p.failed -> "не отправлено"
        due -> "ожидает сети"
        else -> null
    }
    // A null state drops the " · " separator, leaving only the time label.
    Text(
        listOfNotNull(label, state).joinToString(" · "),
        color = if (p.failed) MaterialTheme.colorScheme.error else SecondaryText,
        fontSize = 13.sp,
    )
}

/** Cancels a queued message. */
@Composable
fun PendingItemTrailing(vm: BralebexVm, p: PendingOutboundMessage) {
    // The message is cancelled by its client id, the only identifier this row passes on.
    IconButton(onClick = { vm.cancelPendingMessage(p.clientId) }) { CancelIconError() }
}

/** A small rounded chip; used for reactions. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun ReactionChip(
    text: String,
    mine: Boolean,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null,
) {
    // The outer padding acts as spacing between chips. Clipping before the background and the
    // clickable keeps the fill and the press ripple inside the rounded shape, and the inner
    // padding comes last so the text sits away from the border.
    Box(
        Modifier
            .padding(end = 4.dp, top = 4.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (mine) migBlue else migBlue.copy(alpha = 0.12f))
            .border(1.dp, migBlue.copy(alpha = 0.25f), RoundedCornerShape(12.dp))
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
            .padding(horizontal = 8.dp, vertical = 3.dp),
    ) {
        // The viewer's own reaction inverts the colours: white text on a solid fill instead of
        // blue text on a tint.
        Text(text, fontSize = 13.sp, color = if (mine) Color.White else migBlue)
    }
}
