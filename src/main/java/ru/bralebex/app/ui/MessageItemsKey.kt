/*
 * Maps an index to a key by applying a per-message function to items[index].
 */
package ru.bralebex.app.ui

import ru.bralebex.app.model.Message

class MessageItemsKey(private val key: (Message) -> Any, private val items: List<Message>) :
    (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
