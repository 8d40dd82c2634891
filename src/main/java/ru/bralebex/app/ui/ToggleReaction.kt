/*
 * Reaction callback bound to one message; forwards the chosen emoji to the view model's toggle.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.BralebexVm
import ru.bralebex.app.model.Message

class ToggleReaction(private val vm: BralebexVm, private val message: Message) : (String) -> Unit {
    override fun invoke(emoji: String) {
        vm.toggleReaction(message, emoji)
    }
}
