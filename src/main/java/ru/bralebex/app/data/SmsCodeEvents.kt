package ru.bralebex.app.data

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** Коды из полученных SMS — для автоподстановки в форму кода входа. */
object SmsCodeEvents {
    private val mutable = MutableSharedFlow<String>(extraBufferCapacity = 2)
    val flow: SharedFlow<String> = mutable.asSharedFlow()

    /**
     * tryEmit never suspends. Codes beyond the two-slot buffer, or sent with no collector, are
     * lost.
     */
    internal fun emit(code: String) { mutable.tryEmit(code) }
}
