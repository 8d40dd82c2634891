package ru.bralebex.app.ui

import androidx.compose.runtime.DisposableEffectResult
import ru.bralebex.app.data.BralebexAudioPlayer

/**
 * Stops BralebexAudioPlayer when the effect is disposed, so playback ends with the composition that
 * started it.
 */
internal class ChatScreenAudioStopEffect : DisposableEffectResult {
    override fun dispose() {
        BralebexAudioPlayer.stop()
    }
}
