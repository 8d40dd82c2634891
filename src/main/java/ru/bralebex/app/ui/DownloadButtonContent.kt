/*
 * Renders an icon button that passes the held attachment to the download callback on each tap.
 */
package ru.bralebex.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import ru.bralebex.app.model.Attachment

internal class DownloadButtonContent(
    private val onDownload: (Attachment) -> Unit,
    private val attachment: Attachment
) {
    @Composable
    operator fun invoke() {
        // Keyed on both values, so the click lambda is rebuilt only when the callback or the
        // attachment changes.
        val onDownloadAction = remember(onDownload, attachment) {
            {
                onDownload(attachment)
            }
        }
        IconButton(onClick = onDownloadAction) { Icon(Icons.Default.Download, "Скачать") }
    }
}
