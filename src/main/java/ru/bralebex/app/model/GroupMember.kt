/*
 * Holds one group member's profile, role and permission flags as an immutable value.
 */
package ru.bralebex.app.model

/**
 * Every field has a default, so the role falls back to "member" and permissions to an empty map.
 */
data class GroupMember(
    val id: String = "",
    val username: String? = null,
    val first_name: String? = null,
    val last_name: String? = null,
    val avatar_url: String? = null,
    val last_seen_at: String? = null,
    val role: String = "member",
    val permissions: Map<String, Boolean> = emptyMap(),
    val restricted_until: String? = null,
    val restriction_reason: String? = null
)
