/*
 * Renders one row of a lazy list of message attachments. The invoke operator looks up the
 * (message, attachment) pair at the given index and draws a list item with the file name, a
 * subtitle from mediaPreviewSubtitle, a file icon and a download button, then a divider. A tap
 * sends the attachment to onOpenAttachment. A long press writes the message id into the shared
 * jumpCandidateMessageId state. The button passes the attachment to onDownload.
 */
package ru.bralebex.app.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import ru.bralebex.app.model.Attachment
import ru.bralebex.app.model.Message

class ChatMediaAttachmentItemContent(
    public val items: List<Pair<Message, Attachment>>,
    public val onOpenAttachment: (Attachment) -> Unit,
    public val jumpCandidateMessageId: MutableState<String?>,
    public val onDownload: (Attachment) -> Unit,
) {
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be a valid index into items, or get throws, so the list must be sized
        // from this same items list.
        val (message, attachment) = items.get(index)
        // Long click marks the message to jump to, remembered per message.
        val onLongClick = remember(message) { { jumpCandidateMessageId.value = message.id } }

        // Click opens the attachment.
        val onClick = remember(onOpenAttachment, attachment) { { onOpenAttachment(attachment) } }

        // Both gestures cover the whole row, while the download button handles its own taps.
        val clickableModifier = Modifier.combinedClickable(
            onLongClick = onLongClick,
            onClick = onClick,
        )
        // When original_name is null, a fixed label is shown instead.
        ListItem(
            headlineContent = { Text(attachment.original_name ?: "Файл") },
            modifier = clickableModifier,
            supportingContent = { Text(mediaPreviewSubtitle(attachment)) },
            leadingContent = MainScreenLabels.attachmentFileIcon,
            trailingContent = {
                TextButton(onClick = { onDownload(attachment) }) {
                    Text("Скачать")
                }
            },
        )
        HorizontalDivider()
    }
}
