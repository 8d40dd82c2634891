/*
 * Handles a reaction tap on one message. In selection mode the tap only passes the message to
 * toggleSelection and the emoji is ignored. Otherwise vm.toggleReaction gets both the message and
 * the emoji.
 */
package ru.bralebex.app.ui

import androidx.compose.runtime.MutableState
import ru.bralebex.app.BralebexVm
import ru.bralebex.app.model.Message

internal class ReactionAction(
    private val selectionMode: Boolean,
    private val message: Message,
    private val vm: BralebexVm,
    private val selectedMessageIds: MutableState<Set<String>>,
) : (String) -> Unit {
    override fun invoke(emoji: String) {
        if (selectionMode) selectedMessageIds.toggleSelection(message)
        else vm.toggleReaction(message, emoji)
    }
}
