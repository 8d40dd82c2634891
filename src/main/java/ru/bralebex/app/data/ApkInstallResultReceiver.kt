/*
 * Handles the status broadcast that PackageInstaller sends for an install session, linked to a
 * download by the download_id extra. A request for user confirmation is started as an activity.
 * Success clears the notification and the tracker entry. Any other status reposts the install
 * notification so the user can try again. If the confirmation screen cannot be started, that same
 * notification is the fallback.
 */
package ru.bralebex.app.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build

/** Receives PackageInstaller results. */
class ApkInstallResultReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing status counts as failure, and a missing download id becomes -1, which the
        // branches below use to skip tracker and notification work.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        val downloadId = intent.getLongExtra("download_id", -1L)
        when (status) {
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                val confirm: Intent? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableExtra(Intent.EXTRA_INTENT)
                }
                if (confirm != null) {
                    // The receiver's context is not an activity, so starting an activity from it
                    // needs NEW_TASK.
                    confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    runCatching { context.startActivity(confirm) }
                        .onFailure {
                            val fileName = ApkDownloadTracker.fileName(context, downloadId) ?: "APK"
                            ApkInstallNotifications.show(context, downloadId, fileName, appUpdate = true)
                        }
                } else if (downloadId >= 0L) {
                    val fileName = ApkDownloadTracker.fileName(context, downloadId) ?: "APK"
                    ApkInstallNotifications.show(context, downloadId, fileName, appUpdate = true)
                }
            }
            PackageInstaller.STATUS_SUCCESS -> {
                if (downloadId >= 0L) {
                    ApkInstallNotifications.cancel(context, downloadId)
                    ApkDownloadTracker.clearReadyToInstall(context, downloadId)
                    ApkDownloadTracker.remove(context, downloadId)
                }
            }
            else -> {
                if (downloadId >= 0L) {
                    val fileName = ApkDownloadTracker.fileName(context, downloadId) ?: "APK"
                    ApkInstallNotifications.show(context, downloadId, fileName, appUpdate = true)
                }
            }
        }
    }
}
