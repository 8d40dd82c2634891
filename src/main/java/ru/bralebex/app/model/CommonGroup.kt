/*
 * Minimal group entry: a required id, plus optional name and avatar URL.
 */
package ru.bralebex.app.model

data class CommonGroup(
    val id: String = "",
    val name: String? = null,
    val avatar_url: String? = null,
)
