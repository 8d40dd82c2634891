/*
 * Forwards the messages in forwardingMessages to one fixed destination chat through the vm. It
 * then empties that list and the set of selected message ids, so both forwarding and selection
 * start from nothing.
 */
package ru.bralebex.app.ui

import androidx.compose.runtime.MutableState

import ru.bralebex.app.BralebexVm
import ru.bralebex.app.model.Chat
import ru.bralebex.app.model.Message

internal class ChatScreenForwardAction(
    private val vm: BralebexVm,
    private val destination: Chat,
    private val forwardingMessages: MutableState<List<Message>>,
    private val selectedMessageIds: MutableState<Set<String>>,
) : Function0<Unit> {
    public override operator fun invoke() {
        vm.forwardMessages(forwardingMessages.value, destination)
        // The vm has already received the old list object, and only the state is reassigned here.
        forwardingMessages.value = emptyList()
        // Clears the message selection.
        selectedMessageIds.value = emptySet()
    }
}
