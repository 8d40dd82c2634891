/*
 * Click handler that writes its message's id into the shared jumpCandidateMessageId state, so
 * readers of that state recompose with the new id.
 */
package ru.bralebex.app.ui

import androidx.compose.runtime.MutableState
import ru.bralebex.app.model.Message

internal class JumpToMessageClickA(
    private val message: Message,
    private val jumpCandidateMessageId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        jumpCandidateMessageId.value = message.id
    }
}
