/*
 * Shows the attachment size as formatted by formatSize; a null size gives an empty Text rather
 * than no Text.
 */
package ru.bralebex.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.bralebex.app.model.Attachment

@Composable
internal fun AttachmentSizeText(
    attachment: Attachment,
) {
    val sizeText = attachment.size?.let(::formatSize).orEmpty()
    Text(sizeText, color = SecondaryText)
}
