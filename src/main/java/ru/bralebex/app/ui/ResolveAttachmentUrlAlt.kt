/*
 * Resolves an attachment's address the same way as ResolveAttachmentUrl: a selection toggle that
 * yields null, or else the local URI, or else the view model's stream URL.
 */
package ru.bralebex.app.ui

import androidx.compose.runtime.MutableState
import ru.bralebex.app.BralebexVm
import ru.bralebex.app.model.Attachment
import ru.bralebex.app.model.Message

internal class ResolveAttachmentUrlAlt(
    private val selectionMode: Boolean,
    private val message: Message,
    private val vm: BralebexVm,
    private val selectedMessageIds: MutableState<Set<String>>,
) : suspend (Attachment) -> String? {
    override suspend fun invoke(attachment: Attachment): String? = if (selectionMode) {
        selectedMessageIds.toggleSelection(message)
        // Returning null tells the caller that the tap was used for selection, so there is nothing
        // to open.
        null
    } else {
        // The stream URL is requested only when no local copy exists.
        attachment.local_uri ?: vm.attachmentStreamUrl(attachment)
    }
}
