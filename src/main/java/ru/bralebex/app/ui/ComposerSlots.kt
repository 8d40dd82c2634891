/*
 * Provides four stateless, parameterless composables for the chat composer's slots: three each
 * draw one Material icon with a fixed tint and an escaped-string content description, and one
 * draws nothing at all.
 */
package ru.bralebex.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import ru.bralebex.app.migBlue

// Composer slot bodies of the chat screen: send, empty slot, cancel recording, attach.
// Send button icon.
@Composable
internal fun ComposerSendIcon() {
    // The auto-mirrored Send icon flips in right-to-left layouts; the second argument is the
    // content description read by accessibility services.
    Icon(
        Icons.AutoMirrored.Filled.Send,
        "\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c",
        tint = migBlue
    )
}

/**
 * Emits no UI, so placing it in a slot leaves that slot visually empty.
 */
@Composable
internal fun ComposerEmptySlot() {
}

// Cancel recording icon.
@Composable
internal fun CancelRecordingIcon() {
    // The tint follows the active theme's error color, so it changes with the color scheme.
    Icon(
        Icons.Default.Delete,
        "\u041e\u0442\u043c\u0435\u043d\u0438\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c",
        tint = MaterialTheme.colorScheme.error
    )
}

// Attachment icon.
@Composable
internal fun AttachFileIcon() {
    // The default-set icon does not mirror in right-to-left layouts.
    Icon(
        Icons.Default.AttachFile,
        "\u0412\u043b\u043e\u0436\u0435\u043d\u0438\u0435",
        tint = SecondaryText
    )
}
