/*
 * Request body holding the replacement text when editing a message.
 */
package ru.bralebex.app.model

data class EditMessageRequest(
    val content: String,
)
