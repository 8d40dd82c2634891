/*
 * Audio-end callback that passes the chat's audio list, coroutine scope, view model, context and
 * the finished attachment to the shared playNextAudio function, so the caller supplies only the
 * attachment.
 */
package ru.bralebex.app.ui

import android.content.Context

import kotlinx.coroutines.CoroutineScope

import ru.bralebex.app.BralebexVm
import ru.bralebex.app.model.Attachment

class PlayNextAudio(
    private val audioAttachments: List<Attachment>,
    private val chatScope: CoroutineScope,
    private val vm: BralebexVm,
    private val context: Context
) : (Attachment) -> Unit {
    override fun invoke(attachment: Attachment) {
        playNextAudio(
            audioAttachments,
            chatScope,
            vm,
            context,
            attachment
        )
    }
}
