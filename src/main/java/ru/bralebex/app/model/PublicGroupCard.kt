/*
 * Immutable value holding a group's public profile, with a default for every property.
 */
package ru.bralebex.app.model

/**
 * Defaults describe an open group: public privacy, all history visible, no join or invite
 * approval.
 */
data class PublicGroupCard(
    val id: String = "",
    val type: String = "group",
    val name: String? = null,
    val description: String? = null,
    val avatar_url: String? = null,
    val public_slug: String? = null,
    val members_count: Int = 0,
    val privacy: String = "public",
    val history_visibility: String = "all",
    val join_requires_approval: Boolean = false,
    val invite_requires_approval: Boolean = false
)
