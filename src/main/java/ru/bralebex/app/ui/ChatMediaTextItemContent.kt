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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow

import ru.bralebex.app.model.Message

/**
 * Draws one text row. A click copies the text, and a long click marks its message as the jump
 * target.
 */
class ChatMediaTextItemContent(
    public val items: List<Pair<Message, String>>,
    public val jumpCandidateMessageIdDelegate: MutableState<String?>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    @OptIn(ExperimentalFoundationApi::class, InternalComposeApi::class)
    public override operator fun invoke(
        item: LazyItemScope,
        index: Int,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        sourceInformation(`$composer`, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var `$dirty` = `$changed`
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
            val (message, text) = items.get(index)
            `$composer`.startReplaceGroup(1845970340)
            sourceInformation(`$composer`, "C*5022@245543L7,5028@246076L39,5027@245938L86,5024@245639L79,5023@245579L602,5031@246210L19:MainScreens.kt#kvgbky")
            sourceInformationMarkerStart(`$composer`, 2023513938, "CC(<get-current>):CompositionLocal.kt#9igjgp")
            // Read before the remember blocks because the copy lambda captures this context.
            val context = `$composer`.consume(LocalContext)
            sourceInformationMarkerEnd(`$composer`)
            val modifier: Modifier = Modifier

            // Long click marks the message to jump to, remembered per message.
            sourceInformationMarkerStart(`$composer`, 890848669, "CC(remember):MainScreens.kt#9igjgp")
            val messageChanged = `$composer`.changedInstance(message)
            var rememberedJump = `$composer`.rememberedValue()
            // Builds a new lambda only when message is a different instance or no value is stored
            // yet.
            if (messageChanged || rememberedJump === Composer.Empty) {
                rememberedJump = { jumpCandidateMessageIdDelegate.value = message.id }
                `$composer`.updateRememberedValue(rememberedJump)
            }
            @Suppress("UNCHECKED_CAST")
            val onLongClick = rememberedJump as () -> Unit
            sourceInformationMarkerEnd(`$composer`)

            // Click action, remembered per item scope, context and text.
            sourceInformationMarkerStart(`$composer`, 890844300, "CC(remember):MainScreens.kt#9igjgp")
            // Bits equal to 4 mean item changed. Bits of 2 or 6 with bit 8 clear mean it did not.
            // Otherwise the composer compares item.
            val itemChanged =
                (((`$dirty` and 14) xor 6) > 4 && `$composer`.changed(item)) || (`$dirty` and 6) == 4
            // Uses "or" rather than "||" so every check runs and the slot reads stay in step.
            val copyChanged = `$composer`.changedInstance(context) or itemChanged or `$composer`.changed(text)
            var rememberedCopy = `$composer`.rememberedValue()
            // The copy lambda is rebuilt when context, item or text changed, or when nothing is
            // stored yet.
            if (copyChanged || rememberedCopy === Composer.Empty) {
                rememberedCopy = { context.copyPlainText("Сообщение", text) }
                `$composer`.updateRememberedValue(rememberedCopy)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = rememberedCopy as () -> Unit
            sourceInformationMarkerEnd(`$composer`)

            val clickableModifier = modifier.combinedClickable(
                onLongClick = onLongClick,
                onClick = onClick,
            )
            val content: @Composable () -> Unit = {
                ListItem(
                    headlineContent = { Text(text = text, overflow = TextOverflow.Ellipsis) },
                    modifier = clickableModifier,
                    leadingContent = { Icon(Icons.Default.Info, contentDescription = null) },
                )
                HorizontalDivider()
            }
            // Runs the composable content with the caller's composer.
            @Suppress("UNCHECKED_CAST")
            val runContent = content as (Composer, Int) -> Unit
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
