/*
 * Click handler that passes its stored attachment to onOpenAttachment each time it is invoked.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.model.Attachment

internal class OpenImageAttachmentClick(
    private val onOpenAttachment: (Attachment) -> Unit,
    private val attachment: Attachment,
) : () -> Unit {
    override fun invoke() {
        onOpenAttachment(attachment)
    }
}
