/*
 * Adapts a per-SearchMessage contentType function to an index lookup into items; an out-of-range
 * index throws.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.model.SearchMessage

internal class ChatSearchResultsMessageContentTypeAt(
    private val contentType: (SearchMessage) -> Any?,
    private val items: List<SearchMessage>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
