/*
 * Holds the data for sending one chat message; only chat_id and client_id must be given, while the
 * rest default to empty, text or null.
 */
package ru.bralebex.app.model

data class SendMessageRequest(
    val chat_id: String,
    val content: String = "",
    val type: String = "text",
    val client_id: String,
    val attachment_ids: List<String> = emptyList(),
    val reply_to_id: String? = null,
    val forwarded_from_id: String? = null,
    val reply_quote: String? = null,
    val grouped_id: String? = null,
    val scheduled_at_ms: Long? = null,
    val client_timezone: String? = null,
    val client_tz_offset_min: Int? = null
)
