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
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

import ru.bralebex.app.model.Attachment
import ru.bralebex.app.model.Message

/**
 * Draws one attachment row. A click opens the attachment, a long click marks its message as the
 * jump target, and the button downloads it.
 */
class ChatMediaAttachmentItemContent(
    public val items: List<Pair<Message, Attachment>>,
    public val onOpenAttachment: (Attachment) -> Unit,
    public val jumpCandidateMessageIdDelegate: MutableState<String?>,
    public val onDownload: (Attachment) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    @OptIn(ExperimentalFoundationApi::class)
    public override operator fun invoke(
        item: LazyItemScope,
        index: Int,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        sourceInformation(`$composer`, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var `$dirty` = `$changed`
        // When the item bits (mask 6) are unset, the composer compares item: 4 means changed, 2
        // means unchanged.
        if (`$dirty` and 6 == 0) {
            `$dirty` =
                `$dirty` or (if (`$composer`.changed(item)) 4 else 2)
        }
        // Same for index under mask 48: 32 means changed, 16 means unchanged.
        if (`$dirty` and 48 == 0) {
            `$dirty` =
                `$dirty` or (if (`$composer`.changed(index)) 32 else 16)
        }
        // Runs unless the masked bits equal 146 (128 + 16 + 2), i.e. both inputs are unchanged and
        // the lowest bit is clear.
        if (`$composer`.shouldExecute(`$dirty` and 147 != 146, `$dirty` and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    `$dirty`,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }
            // Throws IndexOutOfBoundsException if index is past the end of items.
            val (message, attachment) = items.get(index)
            `$composer`.startReplaceGroup(-1121441647)
            sourceInformation(`$composer`, "C*5015@245125L39,5015@245077L32,5011@244508L92,5012@244654L77,5014@244895L100,5010@244448L748,5017@245225L19:MainScreens.kt#kvgbky")
            val modifier: Modifier = Modifier

            // Long click marks the message to jump to, remembered per message.
            sourceInformationMarkerStart(`$composer`, -1005985955, "CC(remember):MainScreens.kt#9igjgp")
            val messageChanged = `$composer`.changedInstance(message)
            var rememberedJump = `$composer`.rememberedValue()
            // Builds a new lambda only when message is a different instance or no value is stored
            // yet. Otherwise the stored lambda is reused.
            if (messageChanged || rememberedJump === Composer.Empty) {
                rememberedJump = { jumpCandidateMessageIdDelegate.value = message.id }
                `$composer`.updateRememberedValue(rememberedJump)
            }
            // The cast holds because this slot only ever receives the lambda written above.
            @Suppress("UNCHECKED_CAST")
            val onLongClick = rememberedJump as () -> Unit
            sourceInformationMarkerEnd(`$composer`)

            // Click opens the attachment.
            sourceInformationMarkerStart(`$composer`, -1005987498, "CC(remember):MainScreens.kt#9igjgp")
            // Uses "or" rather than "||" so both checks always run. Each check reads a slot, so
            // skipping one would shift later reads.
            val attachmentChanged = `$composer`.changed(onOpenAttachment) or `$composer`.changedInstance(attachment)
            var rememberedOpen = `$composer`.rememberedValue()
            if (attachmentChanged || rememberedOpen === Composer.Empty) {
                rememberedOpen = { onOpenAttachment(attachment) }
                `$composer`.updateRememberedValue(rememberedOpen)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = rememberedOpen as () -> Unit
            sourceInformationMarkerEnd(`$composer`)

            val clickableModifier = modifier.combinedClickable(
                onLongClick = onLongClick,
                onClick = onClick,
            )
            // The download lambda is not remembered, so it is rebuilt on every run.
            val content: @Composable () -> Unit = {
                ListItem(
                    headlineContent = { Text(attachment.name) },
                    modifier = clickableModifier,
                    supportingContent = { Text(mediaPreviewSubtitle(attachment)) },
                    leadingContent = { Icon(Icons.Default.Info, contentDescription = null) },
                    trailingContent = {
                        TextButton(onClick = { onDownload(attachment) }) {
                            Text("Скачать")
                        }
                    },
                )
                HorizontalDivider()
            }
            // Runs the composable content with the caller's composer.
            @Suppress("UNCHECKED_CAST")
            val runContent = content as (Composer, Int) -> Unit
            // Passing 0 gives the content no change information.
            runContent(`$composer`, 0)
            `$composer`.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Nothing changed, so the previous output of this group is kept.
            `$composer`.skipToGroupEnd()
        }
    }
}
