/*
 * Holds user details nested inside a ban; every field except id may be null.
 */
package ru.bralebex.app.model

data class GroupBanUser(
    val id: String = "",
    val username: String? = null,
    val first_name: String? = null,
    val last_name: String? = null,
    val avatar_url: String? = null,
)
