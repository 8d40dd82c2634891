/*
 * Adapts an item-based content-type lambda into an index-based one over items.
 */
package ru.bralebex.app.ui

class ItemContentTypeFunction(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
