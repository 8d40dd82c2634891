package ru.bralebex.app.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Badge content of the chats tab: the chat icon.
@Composable
internal fun BoxScope.ChatsTabIcon() {
    // Icons.Default resolves to the filled icon set, matching the filled.Chat import. The
    // non-null content description is what accessibility services announce, so the icon is
    // read out rather than skipped; an empty or null label would leave the badge silent.
    Icon(Icons.Default.Chat, "Чаты")
}
