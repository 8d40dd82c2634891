/*
 * Binds the chat's audio attachments, a coroutine scope, the view model and a context into a
 * one-argument callback. Each tap passes all of them, together with the tapped attachment, to
 * playNextAudio.
 */
package ru.bralebex.app.ui

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import ru.bralebex.app.BralebexVm
import ru.bralebex.app.model.Attachment

internal class PlayAudioAction(
    private val audioAttachments: List<Attachment>,
    private val chatScope: CoroutineScope,
    private val vm: BralebexVm,
    private val context: Context,
) : (Attachment) -> Unit {
    override fun invoke(attachment: Attachment) =
        playNextAudio(audioAttachments, chatScope, vm, context, attachment)
}
