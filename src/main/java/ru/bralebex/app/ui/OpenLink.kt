/*
 * Opens a tapped URL: app links go to the view model, and anything else goes to an ACTION_VIEW
 * intent.
 */
package ru.bralebex.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri

import ru.bralebex.app.BralebexVm

class OpenLink(
    private val vm: BralebexVm,
    private val context: Context
) : (String) -> Unit {
    override fun invoke(url: String) {
        if (isBralebexAppLink(url)) {
            vm.openAppLink(url)
        } else {
            // Any launch failure, such as no app that can handle the URL, is silently ignored.
            runCatching {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        }
    }
}
