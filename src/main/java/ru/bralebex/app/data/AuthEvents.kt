/*
 * Passes invalid-session messages to collectors without suspending. tryEmit drops a message when
 * nobody is collecting or when four buffered messages are already waiting for slow collectors.
 */
package ru.bralebex.app.data

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object AuthEvents {
    private val _invalidSession = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val invalidSession: SharedFlow<String> = _invalidSession.asSharedFlow()

    fun emitInvalidSession(message: String) {
        _invalidSession.tryEmit(message)
    }
}
