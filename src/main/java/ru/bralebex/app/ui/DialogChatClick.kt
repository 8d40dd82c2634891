/*
 * Chat click action: hands the chat to onChatSelected if that callback was given, else asks vm to
 * open it.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.BralebexVm
import ru.bralebex.app.model.Chat

internal class DialogChatClick(
    private val onChatSelected: ((Chat) -> Unit)?,
    private val chat: Chat,
    private val vm: BralebexVm,
) : () -> Unit {
    override fun invoke() {
        if (onChatSelected != null) {
            onChatSelected(chat)
        } else {
            vm.open(chat)
        }
    }
}
