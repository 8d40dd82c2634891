/*
 * Long-press handler for a pinned message: it vibrates, asks the view model to bring the message
 * into view, then closes the pinned-messages list by setting the shared flag to false.
 */
package ru.bralebex.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

import ru.bralebex.app.BralebexVm
import ru.bralebex.app.model.Message

class HapticPinnedMessage(private val haptic: HapticFeedback, private val vm: BralebexVm, private val message: Message, private val showPinnedMessages: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        vm.makePinnedMessageVisible(message)
        showPinnedMessages.value = false
    }
}
