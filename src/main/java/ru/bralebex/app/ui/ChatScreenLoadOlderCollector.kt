/*
 * Collects Int values and asks the vm to load older messages when a value is 2 or less, but only
 * outside in-chat search and after the initial scroll.
 */
package ru.bralebex.app.ui

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

import ru.bralebex.app.BralebexVm

internal class ChatScreenLoadOlderCollector(
    private val vm: BralebexVm,
    private val searchInChat: MutableState<Boolean>,
    private val initialScrollDone: MutableState<Boolean>,
) : FlowCollector<Int> {
    public override suspend fun emit(value: Int) {
        // Values that arrive during search, or before initialScrollDone becomes true, trigger
        // nothing.
        if (searchInChat.value || !initialScrollDone.value) return

        // For example, 2 triggers a load and 3 does not. The loading flag stops repeated small
        // values from starting a second load.
        if (value <= 2 && vm.hasOlderMessages && !vm.olderMessagesLoading) {
            vm.loadOlderMessages()
        }
    }
}
