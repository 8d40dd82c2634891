/*
 * Maps an index to the key of items[index]; the index must be in range.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.model.Chat

internal class ArchivedDialogListKeyAt(
    private val key: (Chat) -> Any,
    private val items: List<Chat>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
