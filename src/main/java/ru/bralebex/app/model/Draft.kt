package ru.bralebex.app.model

// --- drafts ---

data class Draft(
    val chat_id: String = "", val text: String = "",
    val entities: List<Map<String, Any>> = emptyList(),
    val reply_to_id: String? = null, val version: Int = 0,
    val updatedAt: String? = null, val source_session_id: String? = null,
)
