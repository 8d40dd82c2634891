/*
 * No-argument callback that opens chat info through the view model.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.BralebexVm

class OpenChatInfo(private val vm: BralebexVm) : () -> Unit {
    override fun invoke() {
        vm.openChatInfo()
    }
}
