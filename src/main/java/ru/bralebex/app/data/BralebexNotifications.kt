/*
 * Turns pushed chat data and app events into Android notifications. Incoming messages pass a
 * permission check, channel setup and the user's notification preferences. Each accepted message
 * is recorded in a short-lived dedupe store and appended to the chat's stored history. That
 * history is then posted as one MessagingStyle notification per chat, linked to a conversation
 * shortcut. Finally a silent group summary is rebuilt from the same store. The clear methods empty
 * that store and cancel the matching notifications, so the posted notifications and the stored
 * history stay in step.
 */
package ru.bralebex.app.data

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.Person
import androidx.core.app.RemoteInput
import androidx.core.content.ContextCompat
import androidx.core.content.LocusIdCompat
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import java.time.Instant
import ru.bralebex.app.MainActivity
import ru.bralebex.app.R

object BralebexNotifications {
    /**
     * Android keeps a channel's sound, vibration and badge settings once it exists, so changing
     * those settings in ensureChannels has no effect on devices where the channel already exists
     * unless the channel id also changes.
     */
    const val CHANNEL_MESSAGES = "bralebex_messages_v7"
    const val CHANNEL_MESSAGES_SILENT = "bralebex_messages_silent_v1"
    const val CHANNEL_MESSAGES_NO_BADGE = "bralebex_messages_no_badge_v1"
    const val CHANNEL_MESSAGES_SILENT_NO_BADGE = "bralebex_messages_silent_no_badge_v1"
    const val CHANNEL_EVENTS = "bralebex_events_v1"
    const val CHANNEL_CALLS = "bralebex_calls_v1"
    private const val GROUP_MESSAGES = "ru.bralebex.app.MESSAGES"
    /**
     * The summary's fixed id lies below the lowest per-chat id of 10000, so it never replaces a
     * chat notification; it also serves as the request code of the open-app PendingIntent, and
     * that value plus one serves the dismiss-all PendingIntent.
     */
    private const val SUMMARY_ID = 1000
    /**
     * Caps only the lines listed in the summary; the unread total still counts every stored chat.
     */
    private const val MAX_VISIBLE_DIALOGS = 7
    private const val DEDUPE_PREFS = "bralebex_notification_dedupe_v1"
    /**
     * Two minutes, used both by the sweep in markPushNotified and by the freshness test in
     * wasPushRecentlyNotified.
     */
    private const val DEDUPE_TTL_MS = 120_000L
    /**
     * Key under which the reply action's RemoteInput returns the typed text.
     */
    const val KEY_TEXT_REPLY = "bralebex_reply_text"

    // Records the push as shown and drops entries older than the dedupe window.
    private fun markPushNotified(context: Context, messageId: String) {
        if (messageId.isBlank()) return
        val prefs = context.getSharedPreferences(DEDUPE_PREFS, Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        val editor = prefs.edit().putLong(messageId, now)
        // Any stored value that is not a Long counts as seen at 0 and is removed by this sweep. The
        // id just put is skipped, since a remove in the same edit would cancel the put.
        // The store only holds ids seen within the window, so it stays small.
        prefs.all.forEach { (key, value) ->
            val seenAt = value as? Long ?: 0L
            if (key != messageId && now - seenAt > DEDUPE_TTL_MS) editor.remove(key)
        }
        editor.apply()
    }

    /**
     * True only for a stored, nonzero timestamp no older than the window, inclusive: seen at t, a
     * check at t+120000 gives true and one at t+120001 gives false; an unknown id reads as 0 and
     * gives false.
     */
    fun wasPushRecentlyNotified(context: Context, messageId: String): Boolean {
        if (messageId.isBlank()) return false
        val seenAt = context.getSharedPreferences(DEDUPE_PREFS, Context.MODE_PRIVATE).getLong(messageId, 0L)
        return seenAt > 0L && System.currentTimeMillis() - seenAt <= DEDUPE_TTL_MS
    }

    /**
     * Badge and sound are per-channel settings, so the four message channels cover every
     * sound/badge pair that publishConversation picks from; calls ring with ringtone usage and
     * events stay silent at default importance.
     */
    fun ensureChannels(context: Context) {
        val manager = context.getSystemService(NotificationManager::class.java)
        val messages = NotificationChannel(
            CHANNEL_MESSAGES,
            "Сообщения Bralebex",
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = "Личные и групповые сообщения Bralebex"
            enableVibration(true)
            setShowBadge(true)
            // The channel sound is the app's raw resource, addressed through soundUri with
            // notification usage.
            setSound(soundUri(context, R.raw.bralebex_incoming_message), attributes(AudioAttributes.USAGE_NOTIFICATION))
        }
        val messagesSilent = NotificationChannel(
            CHANNEL_MESSAGES_SILENT,
            "Сообщения Bralebex · без звука",
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = "Личные и групповые сообщения Bralebex"
            enableVibration(false)
            setShowBadge(true)
            // A null sound makes the channel silent, and vibration is also off.
            setSound(null, null)
        }
        val messagesNoBadge = NotificationChannel(
            CHANNEL_MESSAGES_NO_BADGE,
            "Сообщения Bralebex · без счётчика",
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = "Личные и групповые сообщения Bralebex"
            enableVibration(true)
            setShowBadge(false)
            setSound(soundUri(context, R.raw.bralebex_incoming_message), attributes(AudioAttributes.USAGE_NOTIFICATION))
        }
        val messagesSilentNoBadge = NotificationChannel(
            CHANNEL_MESSAGES_SILENT_NO_BADGE,
            "Сообщения Bralebex · тихие",
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = "Личные и групповые сообщения Bralebex"
            enableVibration(false)
            setShowBadge(false)
            setSound(null, null)
        }
        val calls = NotificationChannel(
            CHANNEL_CALLS,
            "Звонки Bralebex",
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = "Входящие звонки Bralebex"
            enableVibration(true)
            setShowBadge(false)
            setSound(
                soundUri(context, R.raw.bralebex_incoming_call),
                attributes(AudioAttributes.USAGE_NOTIFICATION_RINGTONE),
            )
        }

        val events = NotificationChannel(
            CHANNEL_EVENTS,
            "События Bralebex",
            NotificationManager.IMPORTANCE_DEFAULT,
        ).apply {
            description = "Реакции и служебные события Bralebex"
            enableVibration(false)
            setShowBadge(false)
            setSound(null, null)
        }
        manager!!.createNotificationChannels(listOf(messages, messagesSilent, messagesNoBadge, messagesSilentNoBadge, calls, events))
    }

    /**
     * Builds an android.resource URI whose path is the numeric resource id rather than its name.
     */
    private fun soundUri(context: Context, rawId: Int): Uri =
        Uri.parse("android.resource://${context.packageName}/$rawId")

    /**
     * Marks the sound as sonification with the given usage, so the system routes it by that
     * usage's volume stream.
     */
    private fun attributes(usage: Int): AudioAttributes =
        AudioAttributes.Builder()
            .setUsage(usage)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()

    fun showIncoming(context: Context, data: Map<String, String>) {
        // Without the Android 13+ permission, this returns before anything is stored, so the
        // message is neither marked as notified nor added to history.
        if (!canNotify(context)) return
        ensureChannels(context)

        val chatId = data["chat_id"].orEmpty()
        val messageId = data["message_id"].orEmpty()
        // Both ids are required: chatId keys the history and the notification id, and messageId
        // keys the dedupe store.
        if (chatId.isBlank() || messageId.isBlank()) return
        // A missing type counts as private; any value other than "group" follows the
        // private-message preference.
        val chatType = data["chat_type"].orEmpty().ifBlank { "private" }
        val preferences = NotificationPrefs(context)
        if (chatType == "group" && !preferences.groupMessages) return
        if (chatType != "group" && !preferences.privateMessages) return
        val senderId = data["sender_id"].orEmpty()
        // The sender's name is chosen in this order: the matched device contact's name for
        // sender_id, then sender_name, then title, then "Пользователь". For example, sender_name
        // "Ann" with no contact match gives "Ann".
        val senderName = senderId.takeIf { it.isNotBlank() }?.let { DeviceContactMatchStore(context).load()[it]?.name }
            ?.takeIf { it.isNotBlank() }
            ?: data["sender_name"].orEmpty().ifBlank { data["title"].orEmpty() }.ifBlank { "Пользователь" }
        // For a private chat with no chat_name or title, the chat is named after the sender.
        val chatName = data["chat_name"].orEmpty().ifBlank { data["title"].orEmpty() }.ifBlank { senderName }
        val content = data["content"].orEmpty().ifBlank { data["body"].orEmpty() }
        val messageType = data["bralebex_message_type"].orEmpty().ifBlank { data["message_type"].orEmpty() }.ifBlank { "text" }
        val message = NotificationMessage(
            chatId = chatId,
            messageId = messageId,
            chatType = chatType,
            chatName = chatName,
            senderId = senderId,
            senderName = senderName,
            text = if (preferences.messagePreview) previewText(messageType, content) else "Новое сообщение",
            timestamp = parseTime(data["published_at"] ?: data["created_at"] ?: data["createdAt"]),
            silent = data["silent"] == "true" || data["silent"] == "1",
        )
        // Marking happens after every filter, so messages dropped by preferences are not recorded
        // as shown.
        markPushNotified(context, messageId)
        val inbox = NotificationInbox(context)
        // The list returned by the append is used as the chat's full history for the conversation
        // notification.
        val history = inbox.append(message)
        publishConversation(context, history)
        // The summary runs after the append, so it already counts this chat.
        publishSummary(context, inbox)
    }

    /**
     * Posts a one-off notification that is not stored in history and not grouped; calls and
     * reactions can be switched off in preferences, while any other event type is always shown
     * once permission exists.
     */
    fun showEventNotification(
        context: Context,
        title: String,
        body: String,
        chatId: String?,
        messageId: String?,
        tag: String?,
        event: String,
    ) {
        if (!canNotify(context)) return
        val preferences = NotificationPrefs(context)
        if (event == "call" && !preferences.calls) return
        if (event == "reaction" && !preferences.reactions) return
        ensureChannels(context)
        // With a chat id, a tap opens that chat; otherwise it just opens the app.
        val intent = if (!chatId.isNullOrBlank()) openChatIntent(context, chatId, messageId) else openAppIntent(context)
        val notification = NotificationCompat.Builder(
            context,
            if (event == "call") CHANNEL_CALLS else CHANNEL_EVENTS,
        )
            .setSmallIcon(R.drawable.bralebex_logo)
            .setContentTitle(title.ifBlank { "Bralebex" })
            .setContentText(body.ifBlank { "Новое событие" })
            .setStyle(NotificationCompat.BigTextStyle().bigText(body.ifBlank { "Новое событие" }))
            .setCategory(if (event == "call") NotificationCompat.CATEGORY_CALL else NotificationCompat.CATEGORY_SOCIAL)
            .setVisibility(if (preferences.lockScreenPreview) NotificationCompat.VISIBILITY_PRIVATE else NotificationCompat.VISIBILITY_SECRET)
            .setContentIntent(intent)
            .setAutoCancel(true)
            .build()
        // The id comes from the first non-null value of tag, messageId or chatId, so a repeated
        // tag replaces the earlier notification. Blank strings are not skipped. Only when all
        // three are null does the current time give a fresh id.
        NotificationManagerCompat.from(context).notify((tag ?: messageId ?: chatId ?: System.currentTimeMillis().toString()).hashCode(), notification)
    }

    /**
     * Empties the chat's history and cancels its notification, then rebuilds the summary, which is
     * cancelled once fewer than two chats remain.
     */
    fun clearChat(context: Context, chatId: String) {
        if (chatId.isBlank()) return
        NotificationInbox(context).clear(chatId)
        NotificationManagerCompat.from(context).cancel(notificationId(chatId))
        // A fresh inbox reads the store after the clear, so the summary no longer counts this
        // chat.
        publishSummary(context, NotificationInbox(context))
    }

    /**
     * cancelAll removes every notification this app has posted, including call and event
     * notifications.
     */
    fun clearAll(context: Context) {
        NotificationInbox(context).clearAll()
        NotificationManagerCompat.from(context).cancelAll()
    }

    /**
     * The last element of the history is taken as the latest message by append order, while the
     * displayed messages are sorted by timestamp, so an out-of-order timestamp still shows in
     * sequence.
     */
    private fun publishConversation(context: Context, history: List<NotificationMessage>) {
        if (history.isEmpty()) return
        val latest = history.last()
        val isGroup = latest.chatType == "group"
        // The same id links the shortcut, the locus id and the notification, which lets the system
        // treat the notification as that conversation.
        val shortcutId = "chat_${latest.chatId}"
        val store = SessionStore(context)
        val appIcon = IconCompat.createWithResource(context, R.drawable.bralebex_logo)
        val me = Person.Builder()
            .setName(store.cachedUsername?.takeIf { it.isNotBlank() } ?: "Вы")
            .setKey(store.cachedUserId ?: "me")
            .setIcon(appIcon)
            .build()
        // For a group, the chat itself is the other party; in a private chat it is the sender,
        // keyed by chatId when senderId is blank.
        val otherPerson = Person.Builder()
            .setName(if (isGroup) latest.chatName else latest.senderName)
            .setKey(if (isGroup) latest.chatId else latest.senderId.ifBlank { latest.chatId })
            .setIcon(appIcon)
            .build()

        val openIntent = openChatIntent(context, latest.chatId, latest.messageId)
        // The shortcut is pushed before posting, because the notification refers to it by id.
        publishShortcut(context, shortcutId, latest, otherPerson)

        val preferences = NotificationPrefs(context)
        val style = NotificationCompat.MessagingStyle(me)
            .setGroupConversation(isGroup)
        if (isGroup) style.setConversationTitle(latest.chatName)
        // Senders without an id are keyed by name, so two such senders with the same name appear
        // as one person.
        history.sortedBy { it.timestamp }.forEach { item ->
            val sender = Person.Builder()
                .setName(item.senderName)
                .setKey(item.senderId.ifBlank { item.senderName })
                .setIcon(appIcon)
                .build()
            style.addMessage(
                NotificationCompat.MessagingStyle.Message(
                    if (preferences.messagePreview) item.text else "Новое сообщение",
                    item.timestamp,
                    sender,
                ),
            )
        }

        // The channel is picked from the sound setting for this chat kind and the badge setting.
        // For example, a group with group sound off and badges on posts to
        // CHANNEL_MESSAGES_SILENT.
        val withSound = if (isGroup) preferences.groupSound else preferences.privateSound
        val channelId = when {
            withSound && preferences.badge -> CHANNEL_MESSAGES
            !withSound && preferences.badge -> CHANNEL_MESSAGES_SILENT
            withSound && !preferences.badge -> CHANNEL_MESSAGES_NO_BADGE
            else -> CHANNEL_MESSAGES_SILENT_NO_BADGE
        }
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.bralebex_logo)
            .setContentTitle(if (isGroup) latest.chatName else latest.senderName)
            .setContentText(if (preferences.messagePreview) latest.text else "Новое сообщение")
            .setStyle(style)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setVisibility(if (preferences.lockScreenPreview) NotificationCompat.VISIBILITY_PRIVATE else NotificationCompat.VISIBILITY_SECRET)
            .setContentIntent(openIntent)
            .setDeleteIntent(dismissChatIntent(context, latest.chatId))
            .setAutoCancel(true)
            .setWhen(latest.timestamp)
            .setShowWhen(true)
            .setNumber(history.size)
            .setGroup(GROUP_MESSAGES)
            .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
            .setShortcutId(shortcutId)
            .setLocusId(LocusIdCompat(shortcutId))
            .addAction(replyAction(context, latest.chatId))
            .addAction(readAction(context, latest.chatId))

        // Silences this one posting without changing the channel.
        if (latest.silent) builder.setSilent(true)
        // When lock-screen previews are off, a generic version with no sender or text is attached
        // as the public version.
        if (!preferences.lockScreenPreview) {
            builder.setPublicVersion(
                NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.bralebex_logo)
                    .setContentTitle("Bralebex")
                    .setContentText("Новое сообщение")
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    .build(),
            )
        }

        // Each chat keeps one notification id, so every new message replaces the previous
        // notification for that chat.
        NotificationManagerCompat.from(context).notify(notificationId(latest.chatId), builder.build())
    }

    /**
     * Rebuilds the group summary from the last message of each stored chat, newest first. For
     * example, three chats holding 2, 1 and 4 messages give visibleCount 3 and unreadCount 7.
     */
    private fun publishSummary(context: Context, inbox: NotificationInbox) {
        if (!canNotify(context)) return
        val manager = NotificationManagerCompat.from(context)
        val latestMessages = inbox.activeChatIds()
            .mapNotNull { chatId -> inbox.read(chatId).lastOrNull() }
            .sortedByDescending { it.timestamp }
        val visibleCount = latestMessages.size
        // A summary is only needed when at least two chats are shown; otherwise any existing
        // summary is removed.
        if (visibleCount < 2) {
            manager.cancel(SUMMARY_ID)
            return
        }

        val latest = latestMessages.take(MAX_VISIBLE_DIALOGS)
        // This counts every stored message across all chats, not just the chats listed in the
        // summary.
        val unreadCount = inbox.activeChatIds().sumOf { inbox.read(it).size }
        val style = NotificationCompat.InboxStyle()
            .setBigContentTitle("$unreadCount новых сообщений")
            .setSummaryText("Bralebex")
        val preferences = NotificationPrefs(context)
        latest.forEach { item ->
            style.addLine(if (preferences.messagePreview) "${item.chatName}: ${item.text}" else "${item.chatName}: Новое сообщение")
        }

        // The summary always uses a silent channel and differs only in whether it shows a badge.
        val summary = NotificationCompat.Builder(
            context,
            if (preferences.badge) CHANNEL_MESSAGES_SILENT else CHANNEL_MESSAGES_SILENT_NO_BADGE,
        )
            .setSmallIcon(R.drawable.bralebex_logo)
            .setContentTitle("Bralebex")
            .setContentText("$unreadCount сообщений из $visibleCount чатов")
            .setStyle(style)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setGroup(GROUP_MESSAGES)
            .setGroupSummary(true)
            .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
            .setSilent(true)
            .setAutoCancel(true)
            .setNumber(unreadCount)
            .setDeleteIntent(dismissAllIntent(context))
            .setContentIntent(openAppIntent(context))
            .build()
        manager.notify(SUMMARY_ID, summary)
    }

    /**
     * Publishes a long-lived conversation shortcut with the same chat extras as a tap. The label
     * is the first 40 characters of the chat name, or "Чат" if the name is blank.
     */
    private fun publishShortcut(context: Context, shortcutId: String, message: NotificationMessage, person: Person) {
        val shortcutIntent = Intent(context, MainActivity::class.java).apply {
            action = Intent.ACTION_VIEW
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("chat_id", message.chatId)
            putExtra("message_id", message.messageId)
        }
        val shortcut = ShortcutInfoCompat.Builder(context, shortcutId)
            .setShortLabel(message.chatName.take(40).ifBlank { "Чат" })
            .setIsConversation()
            .setLongLived(true)
            .setPerson(person)
            .setLocusId(LocusIdCompat(shortcutId))
            .setIntent(shortcutIntent)
            .build()
        // Failures are swallowed so that the notification is still posted without the shortcut.
        runCatching { ShortcutManagerCompat.pushDynamicShortcut(context, shortcut) }
    }

    /**
     * The PendingIntent must be mutable so the system can add the RemoteInput results. The
     * per-chat request code keeps chats apart, because extras alone do not make PendingIntents
     * distinct.
     */
    private fun replyAction(context: Context, chatId: String): NotificationCompat.Action {
        val remoteInput = RemoteInput.Builder(KEY_TEXT_REPLY).setLabel("Ответить").build()
        val intent = Intent(context, NotificationReplyReceiver::class.java).putExtra("chat_id", chatId)
        val pending = PendingIntent.getBroadcast(
            context,
            "reply:$chatId".hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE,
        )
        return NotificationCompat.Action.Builder(0, "Ответить", pending)
            .addRemoteInput(remoteInput)
            .setAllowGeneratedReplies(true)
            .build()
    }

    /**
     * No input is collected, so the intent is immutable; the "read:" prefix keeps its request code
     * apart from the reply intent for the same chat.
     */
    private fun readAction(context: Context, chatId: String): NotificationCompat.Action {
        val intent = Intent(context, NotificationReadReceiver::class.java).putExtra("chat_id", chatId)
        val pending = PendingIntent.getBroadcast(
            context,
            "read:$chatId".hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        return NotificationCompat.Action.Builder(0, "Прочитано", pending).build()
    }

    /**
     * FLAG_UPDATE_CURRENT rewrites the extras of an existing PendingIntent for the same chat, so
     * the newest message_id wins.
     */
    private fun openChatIntent(context: Context, chatId: String, messageId: String?): PendingIntent {
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("chat_id", chatId)
            if (!messageId.isNullOrBlank()) putExtra("message_id", messageId)
        }
        return PendingIntent.getActivity(
            context,
            "chat:$chatId".hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    /**
     * Carries no chat extras and lands on the activity's current state.
     */
    private fun openAppIntent(context: Context): PendingIntent {
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        return PendingIntent.getActivity(
            context,
            SUMMARY_ID,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    /**
     * When the user swipes the chat notification away, the receiver is sent the chat id.
     */
    private fun dismissChatIntent(context: Context, chatId: String): PendingIntent {
        val intent = Intent(context, NotificationDismissReceiver::class.java).putExtra("chat_id", chatId)
        return PendingIntent.getBroadcast(
            context,
            "dismiss:$chatId".hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    /**
     * Sends the flag "all" instead of a chat id when the summary is dismissed.
     */
    private fun dismissAllIntent(context: Context): PendingIntent {
        val intent = Intent(context, NotificationDismissReceiver::class.java).putExtra("all", true)
        return PendingIntent.getBroadcast(
            context,
            SUMMARY_ID + 1,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    // Per-chat ids fall in 10000..909999, clear of the summary id.
    private fun notificationId(chatId: String): Int = 10_000 + ((chatId.hashCode() and 0x3fffffff) % 900_000)

    /**
     * Before Android 13 no runtime permission exists; this does not check whether the user
     * disabled notifications in settings.
     */
    private fun canNotify(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED

    /**
     * The value must be an ISO-8601 instant in UTC as accepted by Instant.parse; a missing, blank
     * or unparsable value becomes the current time, so that message sorts as the newest.
     */
    private fun parseTime(value: String?): Long = if (value.isNullOrBlank()) {
        System.currentTimeMillis()
    } else {
        runCatching { Instant.parse(value).toEpochMilli() }.getOrDefault(System.currentTimeMillis())
    }

    /**
     * The type is matched case-insensitively and media types get a label plus the trimmed caption:
     * ("Photo", " sea ") gives "Фото · sea". Stickers ignore content, and unknown types show the
     * content or a placeholder.
     */
    private fun previewText(type: String, content: String): String {
        val clean = content.trim()
        return when (type.lowercase()) {
            "image", "photo" -> if (clean.isBlank()) "Фото" else "Фото · $clean"
            "video" -> if (clean.isBlank()) "Видео" else "Видео · $clean"
            "voice", "audio" -> if (clean.isBlank()) "Голосовое сообщение" else "Голосовое сообщение · $clean"
            "file", "document" -> if (clean.isBlank()) "Файл" else "Файл · $clean"
            "sticker" -> "Стикер"
            else -> clean.ifBlank { "Новое сообщение" }
        }
    }
}
