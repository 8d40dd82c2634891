package ru.bralebex.app.ui

import androidx.compose.runtime.DisposableEffectResult
import ru.bralebex.app.data.BralebexAudioPlayer

/**
 * Stops BralebexAudioPlayer when the effect is disposed, so playback ends with the composition that
 * started it.
 */
private class ChatScreenAudioStopEffect : DisposableEffectResult {
    override fun dispose() {
        BralebexAudioPlayer.stop()
    }
}
