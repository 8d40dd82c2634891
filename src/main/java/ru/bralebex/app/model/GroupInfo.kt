/*
 * Describes one group; type defaults to "group", other text fields default to null, and both
 * permission maps, String keys to Boolean flags, start empty.
 */
package ru.bralebex.app.model

data class GroupInfo(
    val id: String = "",
    val type: String = "group",
    val name: String? = null,
    val description: String? = null,
    val avatar_url: String? = null,
    val public_slug: String? = null,
    val invite_token: String? = null,
    val privacy: String? = null,
    val history_visibility: String? = null,
    val my_role: String? = null,
    val my_permissions: Map<String, Boolean> = emptyMap(),
    val group_permissions: Map<String, Boolean> = emptyMap(),
)
