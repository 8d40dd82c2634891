/*
 * Starts ApkInstallActivity for a download with the same download_id extra and flags as the
 * install notification's tap intent. NEW_TASK lets it be called from a non-activity context.
 */
package ru.bralebex.app.data

import android.content.Context
import android.content.Intent

/** Opens the BRALEBEX installer screen. */
object ApkInstallerLauncher {
    fun open(context: Context, downloadId: Long) {
        val intent = Intent(context, ApkInstallActivity::class.java).apply {
            putExtra("download_id", downloadId)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        context.startActivity(intent)
    }
}
