package ru.bralebex.app.ui

import ru.bralebex.app.BralebexVm

/**
 * Exposes backToChats on the given BralebexVm as a callback.
 */
internal class BackToChatsAction(private val receiver: BralebexVm) : () -> Unit {
    override fun invoke() {
        receiver.backToChats()
    }
}
