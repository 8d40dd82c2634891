/*
 * Exposes vm.reloadMessages as a no-argument callback for UI code.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.BralebexVm

internal class ReloadMessagesAction(private val vm: BralebexVm) : () -> Unit {
    override fun invoke() = vm.reloadMessages()
}
