/*
 * Turns a per-user key function into an index-based key lookup over items.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.model.User

internal class ChatSearchResultsUserKeyAt(
    private val key: (User) -> Any,
    private val items: List<User>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
