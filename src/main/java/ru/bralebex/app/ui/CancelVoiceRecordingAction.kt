/*
 * Exposes vm.cancelVoiceRecording as a no-argument callback for UI code.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.BralebexVm

internal class CancelVoiceRecordingAction(private val vm: BralebexVm) : () -> Unit {
    override fun invoke() = vm.cancelVoiceRecording()
}
