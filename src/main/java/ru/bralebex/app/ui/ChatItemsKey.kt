/*
 * Turns a per-chat key function into an index lookup over a chat list.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.model.Chat

class ChatItemsKey(private val key: (Chat) -> Any, private val items: List<Chat>) :
    (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
