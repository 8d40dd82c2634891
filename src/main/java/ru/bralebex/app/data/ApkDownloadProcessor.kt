/*
 * Finishes downloads that ApkDownloadTracker knows about by reading each one's DownloadManager
 * status. A successful download is checked against any recorded SHA-256 and size before it is
 * marked ready to install, announced through ApkInstallEvents and shown as a notification. A
 * download that fails the check is removed from DownloadManager and from tracking. Failed
 * downloads are dropped from tracking; pending, paused or running ones are left for a later call.
 * recoverCompleted sends every tracked id through the same path.
 */
package ru.bralebex.app.data

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import java.security.MessageDigest

object ApkDownloadProcessor {
    fun recoverCompleted(context: Context) { ApkDownloadTracker.trackedIds(context).forEach { processCompleted(context, it.toLong()) } }

    fun processCompleted(context: Context, downloadId: Long) {
        // Ids without a tracked file name are ignored.
        val fileName = ApkDownloadTracker.fileName(context, downloadId) ?: return
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val status = manager.query(DownloadManager.Query().setFilterById(downloadId)).use { cursor ->
            if (!cursor.moveToFirst()) return
            cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
        }
        when (status) {
            DownloadManager.STATUS_SUCCESSFUL -> {
                val uri = manager.getUriForDownloadedFile(downloadId) ?: return
                val expectedSha256 = ApkDownloadTracker.expectedSha256(context, downloadId)
                val expectedSize = ApkDownloadTracker.expectedSize(context, downloadId)
                // Verification runs only when a hash is recorded or the expected size is positive;
                // a size of zero or less counts as unknown.
                if (expectedSha256 != null || expectedSize > 0L) {
                    val actual = runCatching { digestAndSize(context, uri) }.getOrNull()
                    // If reading fails, actual is null, and each check that is set then counts as
                    // a mismatch. For example, expected size 1000 with actual null gives null !=
                    // 1000, which is true.
                    val mismatched = expectedSha256?.equals(actual?.first, ignoreCase = true) == false || (expectedSize > 0L && actual?.second != expectedSize)
                    if (mismatched) {
                        manager.remove(downloadId)
                        ApkDownloadTracker.remove(context, downloadId)
                        ApkInstallNotifications.showVerificationError(context, downloadId, "Файл не прошёл проверку SHA256/размера и не будет передан установщику.")
                        return
                    }
                }
                // Returns if this id is already marked ready, so a repeated completion does not
                // emit or notify twice.
                if (ApkDownloadTracker.readyToInstall(context) == downloadId) return
                ApkDownloadTracker.markReadyToInstall(context, downloadId)
                ApkInstallEvents.emitReady(downloadId)
                ApkInstallNotifications.show(context, downloadId, fileName)
            }
            DownloadManager.STATUS_FAILED -> ApkDownloadTracker.remove(context, downloadId)
            DownloadManager.STATUS_PENDING, DownloadManager.STATUS_PAUSED, DownloadManager.STATUS_RUNNING -> Unit
        }
    }

    private fun digestAndSize(context: Context, uri: Uri): Pair<String, Long> {
        val digest = MessageDigest.getInstance("SHA-256")
        var size = 0L
        context.contentResolver.openInputStream(uri)?.use { input ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            while (true) {
                val read = input.read(buffer)
                if (read <= 0) break
                digest.update(buffer, 0, read)
                size += read
            }
        } ?: throw IllegalArgumentException("Downloaded APK is unavailable")
        // Gives lowercase hex, and processCompleted compares it to the expected hash ignoring
        // case.
        return digest.digest().joinToString("") { "%02x".format(it) } to size
    }
}
