package ru.bralebex.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

import ru.bralebex.app.model.Chat

/**
 * Draws the chat name on one line with an ellipsis, and falls back to a fixed label when name
 * is null.
 */
@Composable
internal fun ChatItemHeadline(destination: Chat) {
    Text(
        text = destination.name ?: "Чат",
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}

/** The chat's last message (or its draft) on one line, in the secondary colour. */
@Composable
internal fun ChatItemSupporting(chat: Chat) {
    val draft = chat.draft?.takeIf { it.isNotBlank() }
    val text = if (draft != null) "Черновик: $draft" else chat.last_message.orEmpty()
    Text(text, color = SecondaryText, maxLines = 1, overflow = TextOverflow.Ellipsis)
}

/** The chat's avatar, 40 dp. */
@Composable
internal fun ChatItemLeading(chat: Chat) {
    Avatar(chat.name ?: "Чат", chat.avatar_url, 40)
}
