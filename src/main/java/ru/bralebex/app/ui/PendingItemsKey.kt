/*
 * Adapts a key function on pending messages to an index, so an out-of-range index throws.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.data.PendingOutboundMessage

class PendingItemsKey(
    private val key: (PendingOutboundMessage) -> Any,
    private val items: List<PendingOutboundMessage>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
