/*
 * Maps an index to a content type by reading that message from a fixed list.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.model.Message

class MessageItemsContentType(private val contentType: (Message) -> Any?, private val items: List<Message>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
