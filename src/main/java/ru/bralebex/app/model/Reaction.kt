/*
 * Immutable tally of one reaction: its count, whether it is mine, and the reacting user ids.
 */
package ru.bralebex.app.model

data class Reaction(
    val reaction: String = "",
    val count: Int = 0,
    val mine: Boolean = false,
    val user_ids: List<String> = emptyList()
)
