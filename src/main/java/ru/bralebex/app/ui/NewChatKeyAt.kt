/*
 * Index-based key lookup over a user list, using the given per-user key function.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.model.User

internal class NewChatKeyAt(
    private val key: (User) -> Any,
    private val items: List<User>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
