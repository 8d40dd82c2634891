/*
 * Suspends to request an audio path for an attachment, then starts playback through
 * BralebexAudioPlayer with the attachment id and end callback.
 */
package ru.bralebex.app.ui

import android.content.Context

import ru.bralebex.app.data.BralebexAudioPlayer
import ru.bralebex.app.model.Attachment

class AttachmentAudioPlayback(
    private val attachment: Attachment,
    private val context: Context,
    private val onRequestAudioStream: suspend () -> String?,
    private val onAudioEnded: () -> Unit,
) {
    operator suspend fun invoke() {
    val path = onRequestAudioStream()
    // A null or blank path skips playback entirely, so onAudioEnded is never passed to the player.
    if (!path.isNullOrBlank()) {
      BralebexAudioPlayer.play(
        context.applicationContext,
        attachment.id,
        path,
        onAudioEnded,
      )
    }
  }
}
