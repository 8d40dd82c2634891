/*
 * Adapts a per-chat contentType function to an index lookup into items.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.model.Chat

internal class ChatSearchResultsChatContentTypeAt(
    private val contentType: (Chat) -> Any?,
    private val items: List<Chat>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
