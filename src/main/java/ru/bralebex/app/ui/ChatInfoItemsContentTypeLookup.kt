/*
 * Turns an index into a content type by applying contentType to the item there.
 */
package ru.bralebex.app.ui

class ChatInfoItemsContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
    return contentType(items[index])
  }
}
