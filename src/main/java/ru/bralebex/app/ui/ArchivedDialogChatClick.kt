package ru.bralebex.app.ui

import ru.bralebex.app.BralebexVm
import ru.bralebex.app.model.Chat

internal class DialogChatClickSecond(
    private val onChatSelected: ((Chat) -> Unit)?,
    private val chat: Chat,
    private val vm: BralebexVm,
) : () -> Unit {
    override fun invoke() {
        val callback = onChatSelected
        // A supplied callback replaces the default; vm.open runs only when onChatSelected is null.
        if (callback != null) {
            callback(chat)
        } else {
            vm.open(chat)
        }
    }
}
