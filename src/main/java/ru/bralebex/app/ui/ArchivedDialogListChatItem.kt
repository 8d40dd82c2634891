/*
 * Draws the chat at the given index in a lazy list item as a ChatRow.
 */
package ru.bralebex.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import ru.bralebex.app.BralebexVm
import ru.bralebex.app.model.Chat

@Composable
internal fun LazyItemScope.ArchivedDialogListChatItem(
    index: Int,
    items: List<Chat>,
    vm: BralebexVm,
    onChatSelected: ((Chat) -> Unit)?,
    onChatLongPress: ((Chat) -> Unit)? = null,
) {
    val chat = items[index]
    // The click handler is remembered per callback, chat and vm, and onLongClick stays null when
    // no long-press handler is passed.
    ChatRow(
        chat = chat,
        vm = vm,
        onClick = remember(onChatSelected, chat, vm) { ArchivedDialogChatClick(onChatSelected, chat, vm) },
        onLongClick = onChatLongPress?.let { { it(chat) } },
    )
}
