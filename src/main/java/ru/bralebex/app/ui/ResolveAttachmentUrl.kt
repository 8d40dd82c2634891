/*
 * Works out which address an attachment should be opened from, as a suspend callback.
 */
package ru.bralebex.app.ui

import androidx.compose.runtime.MutableState
import ru.bralebex.app.BralebexVm
import ru.bralebex.app.model.Attachment
import ru.bralebex.app.model.Message

internal class ResolveAttachmentUrl(
    private val selectionMode: Boolean,
    private val message: Message,
    private val vm: BralebexVm,
    private val selectedMessageIds: MutableState<Set<String>>,
) : suspend (Attachment) -> String? {
    /**
     * In selection mode it toggles the message's selection and returns null, so no address is
     * opened. Otherwise a non-null local_uri is returned, and the view model's stream URL is
     * fetched only when local_uri is null.
     */
    override suspend fun invoke(attachment: Attachment): String? =
        if (selectionMode) { selectedMessageIds.toggleSelection(message); null }
        else attachment.local_uri ?: vm.attachmentStreamUrl(attachment)
}
