package ru.bralebex.app.ui

import ru.bralebex.app.model.User

/**
 * Maps a list position to its user's key. The index must be within items.
 */
internal class ChatSearchResultsResultKeyAt(
    private val key: (User) -> Any,
    private val items: List<User>
) : (Int) -> Any {
    override fun invoke(p1: Int): Any = key(items[p1])
}
