/*
 * Broadcasts ready download ids. tryEmit never suspends, and ids emitted while nobody collects are
 * dropped.
 */
package ru.bralebex.app.data

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object ApkInstallEvents {
    private val mutable = MutableSharedFlow<Long>(extraBufferCapacity = 2)
    val flow: SharedFlow<Long> = mutable.asSharedFlow()
    internal fun emitReady(downloadId: Long) { mutable.tryEmit(downloadId) }
}
