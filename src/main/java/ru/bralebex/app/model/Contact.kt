/*
 * Wraps a User with per-contact extras: favorite flag, label and common-groups count.
 */
package ru.bralebex.app.model

data class Contact(
    val id: String = "",
    val user: User = User(),
    val favorite: Boolean = false,
    val label: String = "",
    val common_groups_count: Int = 0,
)
