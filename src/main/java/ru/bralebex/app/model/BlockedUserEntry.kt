/*
 * Links owner_id to blocked_id, with an optional createdAt and a user that defaults to User().
 */
package ru.bralebex.app.model

data class BlockedUserEntry(
    val id: String = "",
    val owner_id: String = "",
    val blocked_id: String = "",
    val createdAt: String? = null,
    val user: User = User()
)
