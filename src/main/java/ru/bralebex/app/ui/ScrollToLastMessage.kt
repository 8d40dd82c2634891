/*
 * Animates the message list to its newest item and resets the count of messages that arrived while
 * scrolled up.
 */
package ru.bralebex.app.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import ru.bralebex.app.model.Message

internal suspend fun scrollToLastMessage(
    displayed: List<Message>,
    listState: LazyListState,
    newWhileScrolledUp: MutableIntState,
) {
    // On an empty list nothing scrolls, but the counter is still reset.
    if (displayed.isNotEmpty()) {
        listState.animateScrollToItem(displayed.lastIndex)
    }
    newWhileScrolledUp.intValue = 0
}
