/*
 * Holds a chat's pinned flag and, as a string, when it was pinned.
 */
package ru.bralebex.app.model

data class ChatPinState(
    val pinned: Boolean = false,
    val pinned_at: String? = null,
)
