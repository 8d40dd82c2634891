/*
 * Asks the server for a download ticket for an attachment, turns its url into an absolute address
 * and hands it to the system DownloadManager. The file name comes from the attachment and is made
 * to end in .apk when the file is an Android package. APK downloads get a visible notification and
 * are registered with ApkDownloadTracker. Any failure sets error instead of being thrown to the
 * caller.
 */
package ru.bralebex.app

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.widget.Toast
import ru.bralebex.app.data.ApkDownloadTracker
import ru.bralebex.app.model.Attachment

internal suspend fun BralebexVm.runDownloadAttachment(attachment: Attachment, context: Context) {
    if (attachment.id.isBlank()) return
    try {
        val ticket = factory.api.downloadTicket(attachment.id)
        val url = absoluteServerUrl(ticket.url)
        if (url.isBlank()) throw IllegalStateException("Сервер не вернул ссылку на файл")
        // Uses bralebex-<id> when the original name is null or blank, then sanitizes it.
        val fileName = sanitizeFileName(attachment.original_name?.takeIf { it.isNotBlank() } ?: "bralebex-${attachment.id}")
        val isApk = fileName.endsWith(".apk", ignoreCase = true) ||
            attachment.mime_type.equals("application/vnd.android.package-archive", ignoreCase = true)
        // A file is treated as an APK by either its extension or its MIME type, so report.bin with
        // the package MIME type becomes report.bin.apk, while report.APK keeps its name.
        val outputName = if (isApk && !fileName.endsWith(".apk", ignoreCase = true)) "$fileName.apk" else fileName
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle(outputName)
            .setDescription(if (isApk) "Bralebex · APK" else "Bralebex")
            .setNotificationVisibility(
                if (isApk) DownloadManager.Request.VISIBILITY_VISIBLE
                else DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED,
            )
            .setAllowedOverMetered(true)
            .setAllowedOverRoaming(true)
        if (isApk) {
            request.setMimeType("application/vnd.android.package-archive")
        } else {
            attachment.mime_type?.takeIf { it.isNotBlank() }?.let(request::setMimeType)
        }
        // From Android 10 the file goes to the public Downloads folder; older versions write to
        // the app's own external Downloads directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, outputName)
        } else {
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, outputName)
        }
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadId = manager.enqueue(request)
        // Only APK downloads are tracked, keyed by the id that enqueue returned.
        if (isApk) {
            ApkDownloadTracker.track(context, downloadId, outputName)
        }
        Toast.makeText(context, if (isApk) "APK загружается" else "Загрузка началась", Toast.LENGTH_SHORT).show()
    } catch (exception: Exception) {
        error = readableError(exception, "Не удалось скачать файл")
    }
}
