/*
 * Releases the held ExoPlayer when the Compose DisposableEffect that returned this object is
 * disposed.
 */
package ru.bralebex.app.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

/** Освобождает плеер при выходе из DisposableEffect. */
internal class ExoPlayerDisposable(
    private val player: ExoPlayer,
) : DisposableEffectResult {
    override fun dispose() {
        player.release()
    }
}
