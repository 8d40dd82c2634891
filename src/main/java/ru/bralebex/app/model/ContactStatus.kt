/*
 * Contact flags, label and common groups for a user; the defaults describe a non-contact with no
 * label.
 */
package ru.bralebex.app.model

data class ContactStatus(
    val is_contact: Boolean = false,
    val favorite: Boolean = false,
    val label: String = "",
    val common_groups: List<CommonGroup> = emptyList(),
    val restricted: Boolean = false,
)
