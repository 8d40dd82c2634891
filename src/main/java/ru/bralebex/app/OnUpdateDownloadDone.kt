/*
 * Marks a finished download as pending install; if it is the tracked update, this also stops
 * monitoring and clears update state.
 */
package ru.bralebex.app

fun BralebexVm.onUpdateDownloadDone(downloadId: Long) {
    if (updateDownloadId == downloadId) {
        updateDownloadMonitorJob?.cancel()
        updateDownloadMonitorJob = null
        updateDownloadId = null
        updateDownloading = false
        updateDownloadProgress = 100
        updateDownloadStatus = "Обновление загружено и проверено"
        appUpdate = null
    }
    pendingInstallDownloadId = downloadId
}
