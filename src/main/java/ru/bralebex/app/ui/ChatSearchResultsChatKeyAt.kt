/*
 * Turns a per-chat key function into an index-based key lookup over items.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.model.Chat

internal class ChatSearchResultsChatKeyAt(
    private val key: (Chat) -> Any,
    private val items: List<Chat>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
