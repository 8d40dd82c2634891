package ru.bralebex.app.data

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Одиночная шина push-событий по всему приложению.
 *
 * `emit` не приостанавливается: событие кладётся в буфер через `tryEmit`.
 */
object PushEvents {
    /**
     * No replay, so collectors subscribing later never receive earlier signals.
     */
    private val mutable = MutableSharedFlow<PushSignal>(extraBufferCapacity = 64)
    val flow: SharedFlow<PushSignal> = mutable.asSharedFlow()

    fun emit(signal: PushSignal) {
        // With 64 signals already buffered for a slow collector, tryEmit returns false and this
        // signal is dropped.
        mutable.tryEmit(signal)
    }
}
