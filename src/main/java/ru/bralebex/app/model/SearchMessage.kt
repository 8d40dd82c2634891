/*
 * Message record with chat and sender ids, content, type, an untyped metadata map defaulting to
 * empty, two nullable string timestamps, and optional embedded sender and chat.
 */
package ru.bralebex.app.model

data class SearchMessage(
    val id: String = "",
    val chat_id: String = "",
    val sender_id: String = "",
    val content: String = "",
    val type: String = "text",
    val system_type: String? = null,
    val metadata: Map<String, Any?> = emptyMap(),
    val createdAt: String? = null,
    val published_at: String? = null,
    val sender: User? = null,
    val chat: SearchChat? = null
)
