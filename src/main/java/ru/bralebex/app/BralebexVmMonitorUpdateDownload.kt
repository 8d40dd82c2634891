/*
 * Drives BralebexVm's update download state from a polling loop. Each pass reads a snapshot on the
 * IO dispatcher, updates the percentage and status text, and reacts to the final statuses. On
 * failure it clears the tracking fields and sets an error. On success it runs the completion step
 * on IO, then asks ApkDownloadTracker whether this id was recorded as ready, which decides between
 * an install-ready state and a verification error. The loop stops quietly once updateDownloadId
 * stops matching, so replacing or clearing that id ends it.
 */
package ru.bralebex.app

import android.app.DownloadManager
import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import ru.bralebex.app.data.ApkDownloadTracker

// Polls the download every 500 ms while it is still the tracked update download.
internal suspend fun BralebexVm.monitorUpdateDownload(context: Context, downloadId: Long) {
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        while (true) {
            // Checked before every poll, so a replaced or cleared id ends this loop without
            // touching the state fields.
            if (updateDownloadId != downloadId) return
            val (status, downloaded, total) = withContext(Dispatchers.IO) {
                downloadSnapshot(manager, downloadId)
            }
            // Total is zero or negative while the size is unknown, so progress keeps its prior
            // value, possibly -1. Multiplying before dividing avoids truncation: 3,000,000 of
            // 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25.
            if (total > 0L) {
                updateDownloadProgress = ((downloaded * 100L) / total).toInt().coerceIn(0, 100)
            }
            when (status) {
                DownloadManager.STATUS_PENDING ->
                    updateDownloadStatus = "Ожидание загрузки…"
                // Progress -1 means no size was known yet, so a generic message is shown instead
                // of a percentage.
                DownloadManager.STATUS_RUNNING ->
                    updateDownloadStatus = if (updateDownloadProgress >= 0) {
                        "Загрузка: ${updateDownloadProgress}%"
                    } else {
                        "Загрузка обновления…"
                    }
                DownloadManager.STATUS_PAUSED ->
                    updateDownloadStatus = "Загрузка приостановлена системой"
                DownloadManager.STATUS_SUCCESSFUL -> {
                    updateDownloadStatus = "Проверка SHA256 и размера…"
                    // The completion step runs off the main thread, and break leads to the ready
                    // check below rather than returning.
                    withContext(Dispatchers.IO) {
                        processUpdateCompleted(context, downloadId)
                    }
                    break
                }
                DownloadManager.STATUS_FAILED -> {
                    // Clearing the id also stops any other monitor loop still checking this
                    // download.
                    updateDownloadId = null
                    updateDownloading = false
                    updateDownloadProgress = -1
                    updateDownloadStatus = "Не удалось загрузить обновление"
                    ApkDownloadTracker.remove(context, downloadId)
                    error = "Не удалось загрузить обновление. Попробуйте ещё раз."
                    return
                }
            }
            delay(500L)
        }
        // State is only marked ready when the completion step recorded this exact id;
        // otherwise the file failed the check and the download state ends.
        if (ApkDownloadTracker.readyToInstall(context) == downloadId) {
            updateDownloadId = null
            updateDownloading = false
            updateDownloadProgress = 100
            updateDownloadStatus = "Обновление загружено и проверено"
            appUpdate = null
            // The verified id is kept for the install step, and appUpdate is cleared since the
            // update is now fetched.
            pendingInstallDownloadId = downloadId
        } else {
            // The tracker holds no ready id matching this download, so the completed file is
            // treated as failing the check.
            updateDownloadId = null
            updateDownloading = false
            updateDownloadProgress = -1
            updateDownloadStatus = "Файл не прошёл проверку SHA256/размера"
            error = "Файл не прошёл проверку SHA256/размера. Попробуйте ещё раз."
        }
    }
