/*
 * A no-argument callback that tells the view model to close chat info.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.BralebexVm

class ChatInfoCloseAction(
    private val vm: BralebexVm,
) : () -> Unit {
    override fun invoke() {
        vm.closeChatInfo()
    }
}
