package ru.bralebex.app.ui

import ru.bralebex.app.BralebexVm

/**
 * Exposes backToChats on the given BralebexVm as a callback.
 */
internal class BackToChatsAction(private val vm: BralebexVm) : () -> Unit {
    override fun invoke() {
        vm.backToChats()
    }
}
