/*
 * Holds one message reaction record; every field defaults to an empty string.
 */
package ru.bralebex.app.model

data class MessageReactionRow(
    val id: String = "",
    val message_id: String = "",
    val user_id: String = "",
    val reaction: String = ""
)
