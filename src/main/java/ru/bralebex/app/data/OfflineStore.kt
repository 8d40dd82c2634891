/*
 * Caches chats, per-chat message history, a queue of unsent outbound messages and per-chat draft
 * attachment references as Gson JSON in one private SharedPreferences file. Every save writes a
 * whole list under a single key, and every load parses it back. Loads fall back to an empty list
 * when the key is absent or the JSON cannot be parsed. The outbound queue is keyed by clientId,
 * and each change reads it through pendingOutbound, edits it and rewrites it in full.
 */
package ru.bralebex.app.data

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import ru.bralebex.app.model.Chat
import ru.bralebex.app.model.Message

class OfflineStore(context: Context) {
    private val prefs: SharedPreferences = context.applicationContext.getSharedPreferences("bralebex_offline_v1", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun saveChats(chats: List<Chat>) {
        // Only the first 250 chats are kept, and the write is applied asynchronously.
        prefs.edit().putString(KEY_CHATS, gson.toJson(chats.take(250))).apply()
    }

    fun loadChats(): List<Chat> = runCatching {
        val raw = prefs.getString(KEY_CHATS, null) ?: return emptyList()
        // Unparseable JSON throws inside runCatching and yields an empty list instead of an error.
        gson.fromJson<List<Chat>>(raw, object : TypeToken<List<Chat>>() {}.type).orEmpty()
    }.getOrDefault(emptyList())

    fun saveMessages(chatId: String, messages: List<Message>) {
        if (chatId.isBlank()) return
        // Keeps the last 100 messages in list order, and a blank chatId writes nothing.
        prefs.edit().putString(messageKey(chatId), gson.toJson(messages.takeLast(100))).apply()
    }

    fun loadMessages(chatId: String): List<Message> = runCatching {
        val raw = prefs.getString(messageKey(chatId), null) ?: return emptyList()
        gson.fromJson<List<Message>>(raw, object : TypeToken<List<Message>>() {}.type).orEmpty()
    }.getOrDefault(emptyList())

    fun enqueueOutbound(item: PendingOutboundMessage) {
        // Any entry with the same clientId is dropped before appending, so re-enqueuing moves it
        // to the end: queue [a, b] plus a new a gives [b, a].
        val items = pendingOutbound().filterNot { it.clientId == item.clientId } + item
        writePendingOutbound(items)
    }

    fun removePendingOutbound(clientId: String) {
        writePendingOutbound(pendingOutbound().filterNot { it.clientId == clientId })
    }

    fun updatePendingOutbound(clientId: String, transform: (PendingOutboundMessage) -> PendingOutboundMessage) {
        writePendingOutbound(pendingOutbound().map { item ->
            if (item.clientId == clientId) transform(item) else item
        })
    }

    fun pendingOutbound(): List<PendingOutboundMessage> = runCatching {
        prefs.getString(KEY_PENDING_OUTBOUND, null)
            ?.takeIf { it.isNotBlank() }
            ?.let { raw -> gson.fromJson<List<PendingOutboundMessage>>(raw, object : TypeToken<List<PendingOutboundMessage>>() {}.type).orEmpty() }
            ?: run {
                // Migrate the legacy text-only queue into the new format once.
                val raw = prefs.getString(KEY_PENDING_TEXT, null)
                // Reached when the v2 value is absent or blank, and with no legacy value either
                // the queue is empty.
                if (raw == null) emptyList<PendingOutboundMessage>() else {
                    val oldItems = gson.fromJson<List<PendingTextMessage>>(
                        raw,
                        object : TypeToken<List<PendingTextMessage>>() {}.type,
                    ).orEmpty()
                    // Each legacy entry becomes a text message that keeps its clientId, chat,
                    // content, reply target and creation time.
                    val migrated = oldItems.map { PendingOutboundMessage(it.clientId, it.chatId, "text", it.content, it.replyToId, createdAt = it.createdAt) }
                    if (migrated.isNotEmpty()) writePendingOutbound(migrated)
                    // The legacy key is removed even when it held no items, so later reads do not
                    // migrate it again.
                    prefs.edit().remove(KEY_PENDING_TEXT).apply()
                    migrated
                }
            }
    }.getOrDefault(emptyList())

    fun saveDraftAttachments(chatId: String, items: List<DraftAttachmentRef>) {
        if (chatId.isBlank()) return
        // An empty list removes the key instead of storing an empty array, and at most 10 refs are
        // kept.
        if (items.isEmpty()) {
            prefs.edit().remove(draftAttachmentsKey(chatId)).apply()
        } else {
            prefs.edit().putString(draftAttachmentsKey(chatId), gson.toJson(items.take(10))).apply()
        }
    }

    fun loadDraftAttachments(chatId: String): List<DraftAttachmentRef> = runCatching {
        val raw = prefs.getString(draftAttachmentsKey(chatId), null) ?: return emptyList()
        gson.fromJson<List<DraftAttachmentRef>>(raw, object : TypeToken<List<DraftAttachmentRef>>() {}.type).orEmpty()
    }.getOrDefault(emptyList())

    fun clearDraftAttachments(chatId: String) {
        prefs.edit().remove(draftAttachmentsKey(chatId)).apply()
    }

    fun clearUserData() {
        // Removes every key in the file, including the outbound queue and all drafts.
        prefs.edit().clear().apply()
    }

    private fun writePendingOutbound(items: List<PendingOutboundMessage>) {
        // Keeps the newest 200 entries, and because enqueueOutbound appends, the oldest entries
        // are the ones dropped.
        prefs.edit().putString(KEY_PENDING_OUTBOUND, gson.toJson(items.takeLast(200))).apply()
    }

    private fun messageKey(chatId: String) = "messages_$chatId"
    private fun draftAttachmentsKey(chatId: String) = "draft_attachments_$chatId"

    companion object {
        private const val KEY_CHATS = "chats"
        private const val KEY_PENDING_TEXT = "pending_text"
        private const val KEY_PENDING_OUTBOUND = "pending_outbound_v2"
    }
}
