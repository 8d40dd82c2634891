/*
 * Callback that hands an attachment to the view model's download, passing the application context
 * taken from the captured context instead of the captured context itself.
 */
package ru.bralebex.app.ui

import android.content.Context

import ru.bralebex.app.BralebexVm
import ru.bralebex.app.model.Attachment

class DownloadAttachment(private val vm: BralebexVm, private val context: Context) : (Attachment) -> Unit {
    override fun invoke(attachment: Attachment) {
        vm.downloadAttachment(context.applicationContext, attachment)
    }
}
