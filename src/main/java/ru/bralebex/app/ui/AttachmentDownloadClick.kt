/*
 * Click handler that passes its stored attachment to onDownload each time it is invoked.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.model.Attachment

internal class AttachmentDownloadClick(
    private val onDownload: (Attachment) -> Unit,
    private val attachment: Attachment,
) : () -> Unit {
    override fun invoke() {
        onDownload(attachment)
    }
}
