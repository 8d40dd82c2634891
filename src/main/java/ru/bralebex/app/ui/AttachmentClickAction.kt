/*
 * Turns a tap on a message's attachment into one action, chosen by the order of checks: selection
 * mode first, then the message's local_state. The view model does the retrying and downloading;
 * this class only picks which call to make.
 */
package ru.bralebex.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.bralebex.app.BralebexVm
import ru.bralebex.app.model.Attachment
import ru.bralebex.app.model.Message

internal class AttachmentClickAction(
    private val selectionMode: Boolean,
    private val message: Message,
    private val vm: BralebexVm,
    private val context: Context,
    private val selectedMessageIds: MutableState<Set<String>>,
) : (Attachment) -> Unit {
    /**
     * Selection mode wins over any message state. A pending message gets no action at all, and any
     * local_state other than "failed" or "pending" starts a download through the application
     * context.
     */
    override fun invoke(attachment: Attachment) {
        // Failed messages are retried; attachments of still pending messages are not downloaded.
        if (selectionMode) selectedMessageIds.toggleSelection(message)
        else if (message.local_state == "failed") vm.retryPendingMessage(message)
        else if (message.local_state != "pending") vm.downloadAttachment(context.applicationContext, attachment)
    }
}
