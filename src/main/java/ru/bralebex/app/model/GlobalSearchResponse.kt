/*
 * One page of found messages with offset, limit and has_more; next_offset may be null.
 */
package ru.bralebex.app.model

data class GlobalSearchResponse(
    val items: List<SearchMessage> = emptyList(),
    val offset: Int = 0, val limit: Int = 0, val has_more: Boolean = false,
    val next_offset: Int? = null,
)
