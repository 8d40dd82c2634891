/*
 * Mutes a chat by sending notification settings and then reloading the chat list; any failure sets
 * a readable error instead.
 */
package ru.bralebex.app

import java.time.Instant
import ru.bralebex.app.model.Chat

internal suspend fun BralebexVm.muteChatFor(durationMillis: Long?, chat: Chat) {
    try {
        // Null means notifications off with no end time; otherwise notifications stay "all" with
        // mute_until set, for example 3600000 ms gives an ISO-8601 UTC instant one hour ahead.
        val settings = if (durationMillis == null) {
            mapOf(
                "notifications" to "off",
                "mute_until" to null,
            )
        } else {
            mapOf(
                "notifications" to "all",
                "mute_until" to Instant.ofEpochMilli(
                    System.currentTimeMillis() + durationMillis,
                ).toString(),
            )
        }
        factory.api.setChatNotifications(chat.id, settings)
        // Runs only after the settings call succeeds.
        loadChats(true)
    } catch (exception: Exception) {
        error = readableError(exception, "Не удалось включить беззвучный режим")
    }
}
