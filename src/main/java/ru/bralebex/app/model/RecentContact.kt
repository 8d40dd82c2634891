/*
 * Immutable entry pairing a user with contact flags, a label, common-group count, last interaction
 * time and chat id.
 */
package ru.bralebex.app.model

data class RecentContact(
    val user: User = User(),
    val is_contact: Boolean = false,
    val favorite: Boolean = false,
    val label: String = "",
    val common_groups_count: Int = 0,
    val last_interaction_at: String? = null,
    val chat_id: String? = null
)
