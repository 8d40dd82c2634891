package ru.bralebex.app.ui

import ru.bralebex.app.BralebexVm

/**
 * Wraps vm.logout as a no-argument callback object.
 */
private class LogoutAction(private val vm: BralebexVm) : () -> Unit {
    override fun invoke() {
        vm.logout()
    }
}
