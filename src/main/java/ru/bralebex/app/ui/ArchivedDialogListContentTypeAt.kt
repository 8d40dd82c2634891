/*
 * Adapts a per-chat content-type function to the index form a lazy list takes, by reading
 * items[index].
 */
package ru.bralebex.app.ui

import ru.bralebex.app.model.Chat

internal class ArchivedDialogListContentTypeAt(
    private val contentType: (Chat) -> Any?,
    private val items: List<Chat>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
