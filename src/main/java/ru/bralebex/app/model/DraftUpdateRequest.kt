/*
 * Draft content to save: text, entity maps and an optional reply_to_id; every field has a default.
 */
package ru.bralebex.app.model

data class DraftUpdateRequest(
    val text: String = "", val entities: List<Map<String, Any>> = emptyList(),
    val reply_to_id: String? = null,
)
