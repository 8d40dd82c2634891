/*
 * Ignores its argument and returns null for any item it is given.
 */
package ru.bralebex.app.ui

object MessageItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
