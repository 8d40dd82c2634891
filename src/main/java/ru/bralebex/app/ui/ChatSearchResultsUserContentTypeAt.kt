/*
 * Adapts a per-user contentType function to an index lookup into items.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.model.User

internal class ChatSearchResultsUserContentTypeAt(
    private val contentType: (User) -> Any?,
    private val items: List<User>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
