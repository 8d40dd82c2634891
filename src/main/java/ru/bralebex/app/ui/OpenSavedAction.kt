/*
 * No-argument callback object that forwards to the view model's openSaved.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.BralebexVm

internal class OpenSavedAction(private val vm: BralebexVm) : () -> Unit {
    override fun invoke() {
        vm.openSaved()
    }
}
