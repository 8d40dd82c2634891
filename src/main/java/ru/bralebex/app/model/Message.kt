/*
 * Holds one chat message as plain data: its text and type, timestamps kept as strings, pin and
 * schedule details, the sender, receipt, reply preview, attachments and reactions, plus nullable
 * local fields.
 */
package ru.bralebex.app.model

/**
 * Every property has a default, so a Message can be built with no arguments; type starts as "text"
 * and version as 1.
 */
data class Message(
    val id: String = "",
    val chat_id: String = "",
    val sender_id: String = "",
    val content: String = "",
    val type: String = "text",
    val system_type: String? = null,
    val metadata: Map<String, Any?> = emptyMap(),
    val createdAt: String? = null,
    val published_at: String? = null,
    val edited_at: String? = null,
    val version: Int = 1,
    val pinned_at: String? = null,
    val pinned_by: String? = null,
    val grouped_id: String? = null,
    val scheduled_at: String? = null,
    val sender: User? = null,
    val receipt: Receipt? = null,
    val reply_to: ReplyPreview? = null,
    val attachments: List<Attachment> = emptyList(),
    val reactions: List<Reaction> = emptyList(),
    val local_client_id: String? = null,
    val local_state: String? = null,
    val local_created_at_ms: Long? = null,
    val local_error: String? = null
)
