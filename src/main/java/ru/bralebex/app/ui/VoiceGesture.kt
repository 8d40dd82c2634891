/*
 * Tracks one press on the voice control. Recording starts at the first down, and the pointer's
 * offset from that point decides the outcome: a left drag past the threshold cancels, an upward
 * drag locks recording, and a release sends.
 */
package ru.bralebex.app.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

internal suspend fun AwaitPointerEventScope.handleVoiceGesture(
    onVoiceStart: () -> Unit,
    gestureThresholdPx: Float,
    onVoiceCancel: () -> Unit,
    onVoiceSend: () -> Unit,
    voiceLocked: MutableState<Boolean>
) {
    val down = awaitFirstDown(requireUnconsumed = false)
    onVoiceStart()
    val start = down.position

    while (true) {
        val event = awaitPointerEvent()
        // If the original pointer is missing from the event, the loop ends without calling any
        // callback.
        val current = event.changes.firstOrNull { it.id == down.id } ?: break
        val dx = current.position.x - start.x
        val dy = current.position.y - start.y

        when {
            // The left check comes first, so a diagonal drag past both limits cancels; with
            // threshold 100, dx -120 and dy -150, the gesture cancels.
            dx <= -gestureThresholdPx -> {
                onVoiceCancel()
                voiceLocked.value = false
                current.consume()
                break
            }
            dy <= -gestureThresholdPx -> {
                voiceLocked.value = true
                current.consume()
                break
            }
            !current.pressed -> {
                onVoiceSend()
                current.consume()
                break
            }
            else -> current.consume()
        }
    }
}
