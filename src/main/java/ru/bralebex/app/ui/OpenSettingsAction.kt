/*
 * No-argument callback object that forwards to the view model's openSettings.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.BralebexVm

internal class OpenSettingsAction(private val vm: BralebexVm) : () -> Unit {
    override fun invoke() {
        vm.openSettings()
    }
}
