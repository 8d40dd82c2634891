/*
 * Turns a per-SearchMessage key function into an index-based key lookup over items.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.model.SearchMessage

internal class ChatSearchResultsMessageKeyAt(
    private val key: (SearchMessage) -> Any,
    private val items: List<SearchMessage>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
