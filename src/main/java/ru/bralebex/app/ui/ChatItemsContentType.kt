/*
 * Turns a per-chat content-type function into an index lookup over a fixed chat list.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.model.Chat

class ChatItemsContentType(private val contentType: (Chat) -> Any?, private val items: List<Chat>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
