/*
 * Picks a message's timeline time and decides whether a user may pin messages.
 */
package ru.bralebex.app.model

fun messageTimelineTimestamp(message: Message): String = message.published_at ?: message.createdAt.orEmpty()

/**
 * Non-group chats always allow pinning; groups need owner, admin or moderator role, or
 * pin_messages set true.
 */
fun canPinMessages(chatType: String, role: String?, permissions: Map<String, Boolean>): Boolean =
    chatType != "group" ||
        role in setOf("owner", "admin", "moderator") ||
        permissions["pin_messages"] == true
