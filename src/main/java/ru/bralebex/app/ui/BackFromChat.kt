/*
 * No-argument callback that forwards the call to the view model's backFromChat.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.BralebexVm

class BackFromChat(private val vm: BralebexVm) : () -> Unit {
    override fun invoke() {
        vm.backFromChat()
    }
}
