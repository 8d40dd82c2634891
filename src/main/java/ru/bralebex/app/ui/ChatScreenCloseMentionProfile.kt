package ru.bralebex.app.ui

import ru.bralebex.app.BralebexVm

/**
 * Bound reference to closeMentionProfile; invoking it calls that method on the vm.
 */
internal class ChatScreenCloseMentionProfile(
    private val vm: BralebexVm,
) : () -> Unit {
    override fun invoke() {
        vm.closeMentionProfile()
    }
}
