/*
 * Tap handler for a pinned message: asks the view model to show that message, then hides the
 * pinned-messages list by clearing the shared flag.
 */
package ru.bralebex.app.ui

import androidx.compose.runtime.MutableState

import ru.bralebex.app.BralebexVm
import ru.bralebex.app.model.Message

class MakePinnedMessageVisible(private val vm: BralebexVm, private val message: Message, private val showPinnedMessages: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        vm.makePinnedMessageVisible(message)
        showPinnedMessages.value = false
    }
}
