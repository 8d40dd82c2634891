/*
 * Message preview holding id, content, type, a deletion flag and an optional sender, with every
 * field defaulted.
 */
package ru.bralebex.app.model

data class ReplyPreview(
    val id: String = "",
    val content: String = "",
    val type: String = "text",
    val deleted: Boolean = false,
    val sender: User? = null,
)
