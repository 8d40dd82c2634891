/*
 * No-argument callback object that forwards to the view model's logout.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.BralebexVm

internal class LogoutAction(private val vm: BralebexVm) : () -> Unit {
    override fun invoke() {
        vm.logout()
    }
}
