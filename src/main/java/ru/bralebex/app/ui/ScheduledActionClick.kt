package ru.bralebex.app.ui

import androidx.compose.runtime.MutableState

import ru.bralebex.app.BralebexVm
import ru.bralebex.app.model.Message

/**
 * Opens the action menu of one scheduled message (send now / cancel); ignored while a scheduled
 * action is running.
 */
internal class ScheduledActionClick(
    private val vm: BralebexVm,
    private val message: Message,
    private val menuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (!vm.scheduledActionBusy && message.id.isNotBlank()) menuOpen.value = true
    }
}
