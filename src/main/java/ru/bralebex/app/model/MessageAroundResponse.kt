/*
 * Carries a target message id, the messages around it, and flags for whether older or newer
 * messages exist.
 */
package ru.bralebex.app.model

data class MessageAroundResponse(
    val target_id: String = "",
    val messages: List<Message> = emptyList(),
    val has_older: Boolean = false,
    val has_newer: Boolean = false
)
