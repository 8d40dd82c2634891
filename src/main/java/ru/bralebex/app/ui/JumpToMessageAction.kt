package ru.bralebex.app.ui

import androidx.compose.runtime.MutableState
import ru.bralebex.app.model.Message

// Запоминает сообщение как кандидата для перехода к нему в чате.
internal class JumpToMessageAction(
    private val message: Message,
    private val jumpCandidateMessageIdState: MutableState<String?>
) : () -> Unit {
    /**
     * Overwrites any earlier candidate id, so only one candidate is held at a time.
     */
    override fun invoke() {
        jumpCandidateMessageIdState.value = message.id
    }
}
