package ru.bralebex.app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.webrtc.SurfaceViewRenderer
import ru.bralebex.app.BralebexVm
import ru.bralebex.app.BuildConfig
import ru.bralebex.app.data.BralebexAudioPlayer
import ru.bralebex.app.model.Attachment
import ru.bralebex.app.model.Message
import ru.bralebex.app.model.User
import ru.bralebex.app.model.messageTimelineTimestamp
import ru.bralebex.app.parseAppLink

// Small helpers shared by the chat screens: selection, dates, sizes, media URLs, playback.

private val russian: Locale = Locale.forLanguageTag("ru")
private val timeFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm", russian)
private val dayMonthFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("d MMMM", russian)
private val dayMonthYearFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("d MMMM yyyy", russian)

/** Adds the message's id to the selection, or removes it when it is already there. */
internal fun MutableState<Set<String>>.toggleSelection(message: Message) {
    value = if (message.id in value) value - message.id else value + message.id
}

internal fun clearSelection(selectedMessageIds: MutableState<Set<String>>) {
    selectedMessageIds.value = emptySet()
}

/** Epoch milliseconds of an ISO-8601 instant or offset date-time; null when blank or unreadable. */
internal fun parseIsoMs(value: String?): Long? {
    if (value.isNullOrBlank()) return null
    return runCatching { Instant.parse(value).toEpochMilli() }.getOrNull()
        ?: runCatching { OffsetDateTime.parse(value).toInstant().toEpochMilli() }.getOrNull()
}

/** When the message was published (server) or made (local bubble). */
internal fun messageTimeMs(message: Message): Long? =
    parseIsoMs(messageTimelineTimestamp(message)) ?: message.local_created_at_ms

private fun localDate(ms: Long): LocalDate = Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate()

/** "HH:mm" of the message, or an empty string when it has no time. */
internal fun messageTimeLabel(message: Message): String =
    messageTimeMs(message)?.let { Instant.ofEpochMilli(it).atZone(ZoneId.systemDefault()).format(timeFormat) }.orEmpty()

/** The local calendar day of the message (yyyy-MM-dd); null for null or a message without time. */
fun messageDayKey(message: Message?): String? = message?.let(::messageTimeMs)?.let { localDate(it).toString() }

/** "Сегодня", "Вчера", else "d MMMM" (with the year when it is not this year). */
fun messageDateLabel(message: Message): String {
    val ms = messageTimeMs(message) ?: return ""
    return dayLabel(localDate(ms))
}

private fun dayLabel(day: LocalDate): String {
    val today = LocalDate.now()
    return when {
        day == today -> "Сегодня"
        day == today.minusDays(1) -> "Вчера"
        day.year == today.year -> day.format(dayMonthFormat)
        else -> day.format(dayMonthYearFormat)
    }
}

/**
 * True at the first message from someone else that is newer than [boundaryAt] (the chat's
 * last_read_at); a null boundary means nothing was read yet.
 */
fun isNewMessageDividerPosition(messages: List<Message>, index: Int, boundaryAt: String?, myUserId: String = ""): Boolean {
    val boundary = parseIsoMs(boundaryAt)
    fun isNew(m: Message): Boolean =
        m.local_state == null && m.sender_id != myUserId && (boundary == null || (messageTimeMs(m) ?: 0L) > boundary)
    val message = messages.getOrNull(index) ?: return false
    return isNew(message) && messages.subList(0, index).none(::isNew)
}

/** When a scheduled or queued message goes out; null means as soon as the network is back. */
fun scheduledDateLabel(atMs: Long?): String {
    if (atMs == null) return "Отправится, когда появится сеть"
    val time = Instant.ofEpochMilli(atMs).atZone(ZoneId.systemDefault())
    val today = LocalDate.now()
    val day = when (time.toLocalDate()) {
        today -> "Сегодня"
        today.plusDays(1) -> "Завтра"
        else -> dayLabel(time.toLocalDate())
    }
    return "$day в ${time.format(timeFormat)}"
}

/** "512 Б", "1,2 КБ", "3,4 МБ", "1,1 ГБ". */
fun formatSize(bytes: Long): String {
    if (bytes < 1024) return "$bytes Б"
    val units = listOf("КБ", "МБ", "ГБ", "ТБ")
    var value = bytes / 1024.0
    var unit = 0
    while (value >= 1024 && unit < units.lastIndex) {
        value /= 1024
        unit++
    }
    return String.format(russian, "%.1f %s", value, units[unit])
}

/** "m:ss" of a duration in seconds. */
internal fun formatDuration(seconds: Long): String = "%d:%02d".format(seconds / 60, seconds % 60)

internal fun isAudioAttachment(attachment: Attachment): Boolean =
    attachment.type == "audio" || attachment.type == "voice" || attachment.mime_type.orEmpty().startsWith("audio/")

internal fun isVideoAttachment(attachment: Attachment): Boolean =
    attachment.type.equals("video", true) || attachment.mime_type.orEmpty().startsWith("video/")

internal fun isImageAttachment(attachment: Attachment): Boolean =
    attachment.type.equals("image", true) || attachment.mime_type.orEmpty().startsWith("image/")

/** The type, size and duration of an attachment, joined by " · ". */
fun mediaPreviewSubtitle(attachment: Attachment): String {
    val kind = when {
        attachment.type == "voice" -> "Голосовое сообщение"
        isAudioAttachment(attachment) -> "Аудио"
        isVideoAttachment(attachment) -> "Видео"
        isImageAttachment(attachment) -> "Фото"
        else -> "Файл"
    }
    return listOfNotNull(
        kind,
        attachment.size?.let(::formatSize),
        attachment.duration?.takeIf { it > 0 }?.let { formatDuration(it.toLong()) },
    ).joinToString(" · ")
}

/** Null/blank → null; absolute and local URIs unchanged; a server path gets the media base URL. */
fun absoluteMediaUrl(path: String?): String? = when {
    path.isNullOrBlank() -> null
    path.startsWith("http://") || path.startsWith("https://") -> path
    path.startsWith("content:") || path.startsWith("file:") -> path
    else -> BuildConfig.MEDIA_BASE_URL.trimEnd('/') + "/" + path.trimStart('/')
}

/** Only our own media server gets the session token. */
internal fun isOwnMediaUrl(url: String): Boolean = url.startsWith(BuildConfig.MEDIA_BASE_URL)

/** A link the app opens itself (user, group or invite under the invite URL). */
fun isBralebexAppLink(url: String): Boolean = parseAppLink(url) != null

private const val ONLINE_WINDOW_MS = 5 * 60 * 1000L

/** Seen within the last five minutes. */
fun isUserOnline(user: User): Boolean {
    val seen = parseIsoMs(user.last_seen_at) ?: return false
    return System.currentTimeMillis() - seen <= ONLINE_WINDOW_MS
}

/** "в сети", "был(а) сегодня в 12:30", "был(а) вчера в …", "был(а) 5 января"; null when unknown. */
fun userPresenceText(user: User): String? {
    val seen = parseIsoMs(user.last_seen_at) ?: return null
    if (isUserOnline(user)) return "в сети"
    val time = Instant.ofEpochMilli(seen).atZone(ZoneId.systemDefault())
    val today = LocalDate.now()
    return when (time.toLocalDate()) {
        today -> "был(а) сегодня в ${time.format(timeFormat)}"
        today.minusDays(1) -> "был(а) вчера в ${time.format(timeFormat)}"
        else -> "был(а) ${dayLabel(time.toLocalDate())}"
    }
}

internal fun Context.toast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

internal fun Context.copyPlainText(label: String, text: String) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
    clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
}

/**
 * Plays [attachment] from [uri] with the shared audio player; when it ends, the next audio of
 * [audioAttachments] plays. False when there is nothing to play.
 */
internal suspend fun Context.startAttachmentPlayback(
    attachment: Attachment,
    uri: String?,
    audioAttachments: List<Attachment>,
    vm: BralebexVm,
): Boolean {
    if (uri.isNullOrBlank()) return false
    val appContext = applicationContext
    withContext(Dispatchers.Main.immediate) {
        BralebexAudioPlayer.play(appContext, attachment.id, uri) {
            val next = audioAttachments.getOrNull(audioAttachments.indexOfFirst { it.id == attachment.id } + 1)
            if (next != null && audioAttachments.any { it.id == attachment.id }) {
                playNextAudio(audioAttachments, vm.viewModelScope, vm, appContext, next)
            }
        }
    }
    return true
}

/**
 * Plays [attachment] (or pauses/resumes it when it is the one playing), then the audios after it
 * in [audioAttachments].
 */
fun playNextAudio(audioAttachments: List<Attachment>, chatScope: CoroutineScope, vm: BralebexVm, context: Context, attachment: Attachment) {
    if (BralebexAudioPlayer.state.value.attachmentId == attachment.id) {
        BralebexAudioPlayer.toggle()
        return
    }
    chatScope.launch {
        val uri = runCatching { vm.resolveAudioUri(attachment) }.getOrNull()
        if (!context.startAttachmentPlayback(attachment, uri, audioAttachments, vm)) {
            withContext(Dispatchers.Main.immediate) { context.toast("Звуковое вложение недоступно") }
        }
    }
}

/** Audio plays in place; any other attachment is downloaded. */
suspend fun openAttachment(vm: BralebexVm, context: Context, att: Attachment, audioAttachments: List<Attachment>, chatScope: CoroutineScope) {
    if (isAudioAttachment(att)) {
        withContext(Dispatchers.Main.immediate) { playNextAudio(audioAttachments, chatScope, vm, context, att) }
    } else {
        vm.downloadAttachment(context.applicationContext, att)
    }
}

/** Opens the attachment viewer on [att]. */
fun chatScreenOpenImage(viewingAttachment: MutableState<Attachment?>, att: Attachment) {
    viewingAttachment.value = att
}

/** Detaches both renderers from the call, then frees them. */
fun disposeCallRenderers(vm: BralebexVm, remote: SurfaceViewRenderer, local: SurfaceViewRenderer) {
    vm.detachRemoteRenderer(remote)
    vm.detachLocalRenderer(local)
    remote.release()
    local.release()
}
