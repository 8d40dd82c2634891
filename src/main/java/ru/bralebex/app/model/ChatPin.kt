/*
 * Ties one message to one chat as a pin, ordered by position.
 */
package ru.bralebex.app.model

data class ChatPin(
    val id: String = "",
    val chat_id: String = "",
    val message_id: String = "",
    val pinned_by: String? = null,
    val position: Int = 0,
)
