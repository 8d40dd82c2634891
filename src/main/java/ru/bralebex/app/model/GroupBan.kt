/*
 * Holds one ban record, optionally with nested user details; every field has a default.
 */
package ru.bralebex.app.model

data class GroupBan(
    val id: String = "",
    val user_id: String = "",
    val reason: String? = null,
    val expires_at: String? = null,
    val user: GroupBanUser? = null,
)
