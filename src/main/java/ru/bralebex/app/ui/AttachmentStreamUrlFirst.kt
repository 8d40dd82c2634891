/*
 * Suspending function object that returns the view model's stream URL for a given attachment.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.BralebexVm
import ru.bralebex.app.model.Attachment

class AttachmentStreamUrlFirst(private val vm: BralebexVm) : suspend (Attachment) -> String {
    override suspend fun invoke(attachment: Attachment): String = vm.attachmentStreamUrl(attachment)
}
