/*
 * Holds one message as NotificationInbox serializes it, one JSON field per property.
 */
package ru.bralebex.app.data

internal data class NotificationMessage(
    val chatId: String,
    val messageId: String,
    val chatType: String,
    val chatName: String,
    val senderId: String,
    val senderName: String,
    val text: String,
    val timestamp: Long,
    val silent: Boolean = false,
)
