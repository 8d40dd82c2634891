package ru.bralebex.app.ui

import ru.bralebex.app.model.Message

/**
 * Every in-range index gets content type null, whatever the message.
 */
class IndexedItemsContentType(private val items: List<Message>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The element is still looked up so an out-of-range index fails here
        items[index]
        return null
    }
}
