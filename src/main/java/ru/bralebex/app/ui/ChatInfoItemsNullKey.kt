/*
 * Ignores the item and always returns null, whatever the input.
 */
package ru.bralebex.app.ui

object ChatInfoItemsNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
