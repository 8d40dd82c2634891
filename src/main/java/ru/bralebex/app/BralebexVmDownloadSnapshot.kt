/*
 * Reads the one DownloadManager row for an id and reduces it to status and byte counts; the update
 * monitor polls it on the IO dispatcher.
 */
package ru.bralebex.app

import android.app.DownloadManager

// Returns (status, downloaded bytes, total bytes); a missing row counts as failed.
internal fun downloadSnapshot(manager: DownloadManager, downloadId: Long): Triple<Int, Long, Long> {
    val cursor = manager.query(DownloadManager.Query().setFilterById(downloadId))
    // use closes the cursor on every exit, the early return for a missing row included.
    cursor.use {
        if (!it.moveToFirst()) return Triple(DownloadManager.STATUS_FAILED, 0L, 0L)
        // getColumnIndexOrThrow throws if a column is absent, rather than reading index -1.
        val status = it.getInt(it.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
        val downloaded = it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
        val total = it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
        return Triple(status, downloaded, total)
    }
}
