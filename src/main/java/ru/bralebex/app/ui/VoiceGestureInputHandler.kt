/*
 * Pointer-input handler that runs the voice gesture tracking once for each gesture while the input
 * block is active. It passes its stored callbacks, threshold and lock state through unchanged.
 */
package ru.bralebex.app.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class VoiceGestureInputHandler(
    private val enabled: Boolean,
    private val onVoiceStart: () -> Unit,
    private val gestureThresholdPx: Float,
    private val onVoiceCancel: () -> Unit,
    private val onVoiceSend: () -> Unit,
    private val voiceLocked: MutableState<Boolean>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // When disabled, it returns at once, so no gestures are tracked and no callbacks fire.
        if (!enabled) return
        awaitEachGesture {
            handleVoiceGesture(
                onVoiceStart = onVoiceStart,
                gestureThresholdPx = gestureThresholdPx,
                onVoiceCancel = onVoiceCancel,
                onVoiceSend = onVoiceSend,
                voiceLocked = voiceLocked
            )
        }
    }
}
