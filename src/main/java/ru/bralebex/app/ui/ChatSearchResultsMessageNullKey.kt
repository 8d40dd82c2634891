/*
 * A function that ignores its argument and always returns null.
 */
package ru.bralebex.app.ui

internal object ChatSearchResultsMessageNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
