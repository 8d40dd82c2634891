package ru.bralebex.app.ui

import ru.bralebex.app.BralebexVm

/**
 * Exposes openNewChat on the given BralebexVm as a callback.
 */
private class OpenNewChatAction(private val receiver: BralebexVm) : () -> Unit {
    override fun invoke() {
        receiver.openNewChat()
    }
}
