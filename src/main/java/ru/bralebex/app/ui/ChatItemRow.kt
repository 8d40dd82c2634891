/*
 * Renders the chat at an index of a fixed list as a Material list item whose slots all read that
 * chat, with a click that runs a forward action sharing the caller's forwarding and selection
 * state.
 */
package ru.bralebex.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import ru.bralebex.app.BralebexVm
import ru.bralebex.app.model.Chat
import ru.bralebex.app.model.Message

class ChatItemRow(
    private val items: List<Chat>,
    private val vm: BralebexVm,
    private val forwardingMessages: MutableState<List<Message>>,
    private val selectedMessageIds: MutableState<Set<String>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val chat = items[index]
        ListItem(
            headlineContent = @Composable { ChatItemHeadline(chat) },
            modifier = Modifier.clickable(
                onClick = remember(vm, forwardingMessages, chat, selectedMessageIds) { ChatScreenForwardAction(vm, chat, forwardingMessages, selectedMessageIds) }
            ),
            supportingContent = @Composable { ChatItemSupporting(chat) },
            leadingContent = @Composable { ChatItemLeading(chat) },
        )
    }
}
