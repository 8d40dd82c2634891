/*
 * Adapts a content-type function on pending messages to index lookups, reading items[index] on
 * each call.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.data.PendingOutboundMessage

class PendingItemsContentType(
    private val contentType: (PendingOutboundMessage) -> Any?,
    private val items: List<PendingOutboundMessage>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
