/*
 * Renders one chat search result as a ChatRow. Clicking it calls onChatSelected when one is given;
 * otherwise it opens the chat through vm.open.
 */
package ru.bralebex.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import ru.bralebex.app.BralebexVm
import ru.bralebex.app.model.Chat

internal class ChatSearchResultsChatItem(
    private val items: List<Chat>,
    private val vm: BralebexVm,
    private val onChatSelected: ((Chat) -> Unit)?
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val chat = items[index]
        // Remembered per callback, chat and vm, so ChatRow receives the same lambda across
        // recompositions.
        val openChat: () -> Unit = remember(onChatSelected, chat, vm) {
            {
                if (onChatSelected != null) onChatSelected.invoke(chat)
                else vm.open(chat)
            }
        }
        ChatRow(chat, vm, openChat)
    }
}
