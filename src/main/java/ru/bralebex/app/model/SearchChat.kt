/*
 * Chat summary with an id, a type defaulting to "private", and an optional name and avatar URL.
 */
package ru.bralebex.app.model

data class SearchChat(
    val id: String = "",
    val type: String = "private",
    val name: String? = null,
    val avatar_url: String? = null
)
