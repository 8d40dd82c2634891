package ru.bralebex.app.ui

import ru.bralebex.app.BralebexVm

/**
 * Bound reference to closeMentionProfile; invoking it calls that method on the receiver.
 */
internal class ChatScreenCloseMentionProfile(
    private val receiver: BralebexVm,
) : () -> Unit {
    override fun invoke() {
        receiver.closeMentionProfile()
    }
}
