package ru.bralebex.app.ui

import kotlin.jvm.internal.FunctionReferenceImpl

import ru.bralebex.app.BralebexVm

/**
 * Bound reference to closeMentionProfile; invoking it calls that method on the receiver.
 */
internal class ChatScreenCloseMentionProfile(
    `receiver`: BralebexVm,
) : FunctionReferenceImpl(0, `receiver`, BralebexVm::class.java, "closeMentionProfile", "closeMentionProfile()V", 0), Function0<Unit> {
    public override operator fun invoke() {
        (this.receiver as BralebexVm).closeMentionProfile()
    }
}
