/*
 * Updates scroll-to-bottom state from each emitted index into displayed. Near the end, it resets
 * the count of new messages that arrived while scrolled up. It shows the button only while the
 * index is more than four below the last index.
 */
package ru.bralebex.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

import ru.bralebex.app.model.Message

internal class ChatScreenScrollStateCollector(
    private val displayed: List<Message>,
    private val newWhileScrolledUp: MutableIntState,
    private val showScrollToBottom: MutableState<Boolean>,
) : FlowCollector<Int> {
    public override suspend fun emit(`value`: Int) {
        if (displayed.isEmpty()) {
            showScrollToBottom.value = false
            return
        }

        // With 10 messages (lastIndex 9), an index of 8 or more resets the counter.
        if (`value` >= displayed.lastIndex - 1) {
            newWhileScrolledUp.intValue = 0
        }

        // With lastIndex 9, indices 0 to 4 show the button. An index of 5 or more, or a negative
        // one, hides it.
        showScrollToBottom.value = `value` >= 0 && `value` < displayed.lastIndex - 4
    }
}
