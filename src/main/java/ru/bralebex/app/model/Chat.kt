/*
 * Immutable record of one chat for a list view: its type, unread count, pin, archive and
 * notification settings, and the latest message preview, with timestamps kept as strings.
 */
package ru.bralebex.app.model

/**
 * Every property has a default, so Chat() builds with no arguments.
 */
data class Chat(
    val id: String = "",
    val type: String = "private",
    val name: String? = null,
    val avatar_url: String? = null,
    val peer_id: String? = null,
    val unread: Int = 0,
    val last_read_at: String? = null,
    val pinned: Boolean = false,
    val archived: Boolean = false,
    val notifications: String = "all",
    val mute_until: String? = null,
    val is_saved: Boolean = false,
    val last_message: String? = null,
    val last_message_at: String? = null,
    val last_message_sender_id: String? = null,
    val draft: String? = null,
    val createdAt: String? = null,
)
