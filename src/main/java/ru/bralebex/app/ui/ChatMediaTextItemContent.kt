/*
 * Renders one row of a lazy list of text entries paired with their messages. Each entry is shown
 * with a link icon, a copy button and a divider. A tap on the row runs OpenLinkAction with the
 * item scope, the context and the text. The copy button copies the text through
 * context.copyPlainText. A long press stores the message id in jumpCandidateMessageId, which is
 * shared with whoever created this object.
 */
package ru.bralebex.app.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow

import ru.bralebex.app.model.Message

class ChatMediaTextItemContent(
    public val items: List<Pair<Message, String>>,
    public val jumpCandidateMessageId: MutableState<String?>,
) {
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be a valid index into items, or get throws.
        val (message, text) = items.get(index)
        // The context is read during composition, so the remembered actions below are rebuilt
        // whenever it changes.
        val context = LocalContext.current
        // Long click marks the message to jump to, remembered per message.
        val onLongClick = remember(message) { { jumpCandidateMessageId.value = message.id } }

        // Click action, remembered per item scope, context and text.
        val onClick = remember(context, scope, text) { { context.copyPlainText("Сообщение", text) } }
        // A tap on the row opens the link; the copy button copies it.
        val onOpen = remember(context, scope, text) { OpenLinkAction(scope, context, text) }

        // Here the row's click goes to onOpen. The value named onClick holds the copy action, and
        // it is used only by the trailing button.
        val clickableModifier = Modifier.combinedClickable(
            onLongClick = onLongClick,
            onClick = onOpen,
        )
        ListItem(
            headlineContent = { Text(text = text, overflow = TextOverflow.Ellipsis) },
            modifier = clickableModifier,
            leadingContent = MainScreenLabels.linkIcon,
            trailingContent = { IconButton(onClick, content = MainScreenLabels.copyLinkIcon) },
        )
        HorizontalDivider()
    }
}
