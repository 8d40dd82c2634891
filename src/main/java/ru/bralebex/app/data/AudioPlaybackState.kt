/*
 * Immutable snapshot of one audio attachment's playback. The defaults mean no attachment, stopped,
 * at normal speed.
 */
package ru.bralebex.app.data

data class AudioPlaybackState(
    val attachmentId: String? = null,
    val isPlaying: Boolean = false,
    val prepared: Boolean = false,
    val positionMs: Long = 0,
    val durationMs: Long = 0,
    val error: String? = null,
    val speed: Float = 1f,
)
