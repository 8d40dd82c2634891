/*
 * Passes both the index and the message at that index to a key function.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.model.Message

class IndexedItemsKey(private val key: (Int, Message) -> Any, private val items: List<Message>) :
    (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
