/*
 * Keeps a short per-chat history of notification messages in private SharedPreferences, storing
 * one JSON array string per chat under a "chat:" key prefix. append reads the chat's current list,
 * adds the message, sorts and trims it, and writes it back through encode. read parses the array
 * back into messages and fills in defaults for missing fields. activeChatIds finds chats by
 * scanning keys for the prefix.
 */
package ru.bralebex.app.data

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

internal class NotificationInbox(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun append(message: NotificationMessage): List<NotificationMessage> {
        val current = read(message.chatId).toMutableList()
        // Сообщение с уже сохранённым messageId не добавляется повторно.
        if (current.none { it.messageId == message.messageId }) {
            current += message
        }
        // With eight stored and a ninth added, sorting by ascending timestamp and keeping the last
        // eight drops the oldest, even when that is the new message itself.
        val trimmed = current.sortedBy { it.timestamp }.takeLast(MAX_MESSAGES_PER_CHAT)
        // apply writes to disk in the background, but the in-memory value changes at once, so a
        // later read already sees this list.
        prefs.edit().putString(key(message.chatId), encode(trimmed).toString()).apply()
        return trimmed
    }

    fun read(chatId: String): List<NotificationMessage> {
        val raw = prefs.getString(key(chatId), null) ?: return emptyList()
        // Any parse error discards the whole chat and returns an empty list, not a partial one; a
        // missing timestamp becomes the time of the read.
        return runCatching {
            val array = JSONArray(raw)
            buildList {
                for (index in 0 until array.length()) {
                    val item = array.getJSONObject(index)
                    add(
                        NotificationMessage(
                            chatId = item.optString("chat_id"),
                            messageId = item.optString("message_id"),
                            chatType = item.optString("chat_type", "private"),
                            chatName = item.optString("chat_name", "Bralebex"),
                            senderId = item.optString("sender_id"),
                            senderName = item.optString("sender_name", "Пользователь"),
                            text = item.optString("text", "Новое сообщение"),
                            timestamp = item.optLong("timestamp", System.currentTimeMillis()),
                            silent = item.optBoolean("silent", false),
                        ),
                    )
                }
            }
        }.getOrDefault(emptyList())
    }

    fun activeChatIds(): List<String> {
        // Each candidate chat is parsed again through read, so keys holding empty or unparseable
        // arrays are left out.
        return prefs.all.keys
            .filter { it.startsWith(CHAT_PREFIX) }
            .map { it.removePrefix(CHAT_PREFIX) }
            .filter { read(it).isNotEmpty() }
    }

    fun clear(chatId: String) {
        prefs.edit().remove(key(chatId)).apply()
    }

    fun clearAll() {
        // Removes every key in this preferences file, and with it every chat's history.
        prefs.edit().clear().apply()
    }

    private fun key(chatId: String): String = CHAT_PREFIX + chatId

    private fun encode(messages: List<NotificationMessage>): JSONArray {
        return JSONArray().apply {
            messages.forEach { message ->
                put(
                    JSONObject().apply {
                        put("chat_id", message.chatId)
                        put("message_id", message.messageId)
                        put("chat_type", message.chatType)
                        put("chat_name", message.chatName)
                        put("sender_id", message.senderId)
                        put("sender_name", message.senderName)
                        put("text", message.text)
                        put("timestamp", message.timestamp)
                        put("silent", message.silent)
                    },
                )
            }
        }
    }

    private companion object {
        const val PREFS = "bralebex_notification_inbox_v2"
        const val CHAT_PREFIX = "chat:"
        /**
         * Caps each chat's stored list; append enforces it on every write.
         */
        const val MAX_MESSAGES_PER_CHAT = 8
    }
}
