/*
 * Records one moderation action, with its actor and target user when known.
 */
package ru.bralebex.app.model

data class GroupModerationLog(
    val id: String = "",
    val action: String = "",
    val actor_id: String? = null,
    val target_user_id: String? = null,
    val metadata: Map<String, Any> = emptyMap(),
    val createdAt: String? = null
)
