/*
 * Shows an attachment's original name on one line, ellipsized when too long, falling back to
 * "Файл" when the name is null.
 */
package ru.bralebex.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import ru.bralebex.app.model.Attachment

@Composable
internal fun AttachmentNameText(
    attachment: Attachment,
) {
    val nameText = attachment.original_name ?: "Файл"
    Text(nameText, maxLines = 1, overflow = TextOverflow.Ellipsis)
}
