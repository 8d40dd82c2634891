/*
 * Runs ApkDownloadProcessor's completion step for a finished download id; the monitor calls it on
 * IO.
 */
package ru.bralebex.app

import android.content.Context

import ru.bralebex.app.data.ApkDownloadProcessor

internal fun processUpdateCompleted(context: Context, downloadId: Long) {
    ApkDownloadProcessor.processCompleted(context, downloadId)
}
