/*
 * Builds and posts the notifications for a downloaded APK on one high-importance channel, which
 * each show method recreates before posting. Each download maps to one notification id, so a later
 * install prompt or verification error for the same download replaces the earlier one, and cancel
 * removes it. Tapping the install notification, or its action button, opens ApkInstallActivity
 * with the download id. The error notification has no tap target.
 */
package ru.bralebex.app.data

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

/** Notifications that open the installer screen for a downloaded APK. */
object ApkInstallNotifications {
    fun ensureChannel(context: Context) {
        val manager = context.getSystemService(NotificationManager::class.java)
        val channel = NotificationChannel(
            "bralebex_apk_install_v1",
            "Установка APK",
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = "Завершённые загрузки и обновления Bralebex"
            enableVibration(true)
            setShowBadge(false)
        }
        // Creating a channel whose id already exists does not reset the user's settings for it, so
        // calling this before every post does no harm.
        manager!!.createNotificationChannel(channel)
    }

    fun show(
        context: Context,
        downloadId: Long,
        fileName: String,
        permissionHint: Boolean = false,
        appUpdate: Boolean = ApkDownloadTracker.isAppUpdate(context, downloadId),
    ) {
        ensureChannel(context)
        val installIntent = Intent(context, ApkInstallActivity::class.java).apply {
            putExtra("download_id", downloadId)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // The per-download id is used as the request code so each download gets its own
        // PendingIntent. With a shared code, FLAG_UPDATE_CURRENT would overwrite the download_id
        // extra in another download's notification.
        val pending = PendingIntent.getActivity(
            context,
            notificationId(downloadId),
            installIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val title = when {
            appUpdate -> "Обновление Bralebex загружено"
            else -> "APK загружен"
        }
        // permissionHint is checked first, so its text wins even for an app update.
        val text = when {
            permissionHint -> "$fileName загружен. Разрешите установку приложений из Bralebex и нажмите «Установить»."
            appUpdate -> "$fileName проверен по SHA256. Нажмите «Установить»."
            else -> "$fileName загружен. Нажмите, чтобы открыть системный установщик."
        }
        val notification = NotificationCompat.Builder(context, "bralebex_apk_install_v1")
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .setAutoCancel(true)
            .setContentIntent(pending)
            .addAction(android.R.drawable.ic_menu_view, "Установить", pending)
            .build()
        // A SecurityException from notify, such as when notification permission is not granted, is
        // swallowed and nothing is shown.
        try {
            NotificationManagerCompat.from(context).notify(notificationId(downloadId), notification)
        } catch (_: SecurityException) {
        }
    }

    fun showVerificationError(context: Context, downloadId: Long, text: String) {
        ensureChannel(context)
        val notification = NotificationCompat.Builder(context, "bralebex_apk_install_v1")
            .setSmallIcon(android.R.drawable.stat_notify_error)
            .setContentTitle("Обновление Bralebex отклонено")
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_ERROR)
            .setAutoCancel(true)
            .build()
        try {
            NotificationManagerCompat.from(context).notify(notificationId(downloadId), notification)
        } catch (_: SecurityException) {
        }
    }

    fun cancel(context: Context, downloadId: Long) {
        NotificationManagerCompat.from(context).cancel(notificationId(downloadId))
    }

    /**
     * Only the low 16 bits of the download id change the result. For example, 70000 and 0xFFFF
     * gives 4464, which is ORed into the fixed upper bits.
     */
    private fun notificationId(downloadId: Long): Int = 0x4D490000 or (downloadId.toInt() and 0xFFFF)
}
