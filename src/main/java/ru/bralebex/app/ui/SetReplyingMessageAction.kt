/*
 * Stores the captured message in the shared replyingMessage state, replacing any message that was
 * held there before.
 */
package ru.bralebex.app.ui

import androidx.compose.runtime.MutableState
import ru.bralebex.app.model.Message

internal class SetReplyingMessageAction(
    private val message: Message,
    private val replyingMessage: MutableState<Message?>,
) : () -> Unit {
    override fun invoke() {
        replyingMessage.value = message
    }
}
