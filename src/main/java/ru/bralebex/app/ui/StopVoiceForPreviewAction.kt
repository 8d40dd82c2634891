/*
 * Exposes vm.stopVoiceForPreview as a no-argument callback for UI code.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.BralebexVm

internal class StopVoiceForPreviewAction(private val vm: BralebexVm) : () -> Unit {
    override fun invoke() = vm.stopVoiceForPreview()
}
