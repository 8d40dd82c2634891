/*
 * No-argument callback object that forwards to the view model's openProfile.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.BralebexVm

internal class OpenProfileAction(private val vm: BralebexVm) : () -> Unit {
    override fun invoke() {
        vm.openProfile()
    }
}
