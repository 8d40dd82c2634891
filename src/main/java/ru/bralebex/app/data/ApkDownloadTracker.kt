/*
 * Stores per-download APK metadata in a private SharedPreferences file, keyed by the
 * DownloadManager id. The file name is stored under the bare id, and the other fields under
 * "id:suffix" keys. A string set lists every tracked id so that all entries can be found again.
 * track writes an entry, the getters read single fields with defaults, and remove deletes the
 * entry and its id. A separate single "ready_download_id" slot marks the download handed off for
 * installation.
 */
package ru.bralebex.app.data

import android.app.DownloadManager
import android.content.Context

object ApkDownloadTracker {
    /**
     * For example, id 42 with "sha256" becomes "42:sha256"; the file name lives under plain "42",
     * so it never collides with a suffixed key.
     */
    private fun key(downloadId: Long, suffix: String) = "$downloadId:$suffix"

    /*
     Persist APK-specific metadata next to the DownloadManager record.
      */
    fun track(
        context: Context,
        downloadId: Long,
        fileName: String,
        expectedSha256: String? = null,
        expectedSize: Long = 0L,
        appUpdate: Boolean = false,
        updateVersionCode: Int = 0,
    ) {
        val prefs = context.getSharedPreferences("bralebex_apk_downloads", Context.MODE_PRIVATE)
        // The set returned by getStringSet must not be modified, so a copy is edited and written
        // back whole.
        val ids = prefs.getStringSet("tracked_download_ids", emptySet()).orEmpty().toMutableSet()
        ids += downloadId.toString()

        // All fields and the new id set go into one editor, so they are applied together. Negative
        // size or version are stored as 0, which the readers treat as unknown.
        prefs
            .edit()
            .putString(downloadId.toString(), fileName)
            .putString(key(downloadId, "sha256"), expectedSha256?.lowercase())
            .putLong(key(downloadId, "size"), expectedSize.coerceAtLeast(0))
            .putBoolean(key(downloadId, "update"), appUpdate)
            .putInt(key(downloadId, "version_code"), updateVersionCode.coerceAtLeast(0))
            .putStringSet("tracked_download_ids", ids)
            .apply()
    }

    fun trackedIds(context: Context): List<Long> {
        val prefs = context.getSharedPreferences("bralebex_apk_downloads", Context.MODE_PRIVATE)
        val ids = prefs.getStringSet("tracked_download_ids", emptySet()).orEmpty()

        // Entries that are not numbers are skipped; the order follows the stored set and is not
        // defined.
        return ids.mapNotNull { it.toLongOrNull() }
    }

    fun fileName(
        context: Context,
        downloadId: Long,
    ): String? = context
        .getSharedPreferences("bralebex_apk_downloads", Context.MODE_PRIVATE)
        .getString(downloadId.toString(), null)

    // A stored digest is returned only when it has the length of a SHA-256 hex string.
    fun expectedSha256(
        context: Context,
        downloadId: Long,
    ): String? = context
        .getSharedPreferences("bralebex_apk_downloads", Context.MODE_PRIVATE)
        .getString(key(downloadId, "sha256"), null)
        ?.trim()
        ?.lowercase()
        ?.takeIf { it.length == 64 }

    /**
     * Returns 0 both when no size was given and when the id was never tracked.
     */
    fun expectedSize(
        context: Context,
        downloadId: Long,
    ): Long = context
        .getSharedPreferences("bralebex_apk_downloads", Context.MODE_PRIVATE)
        .getLong(key(downloadId, "size"), 0L)

    /**
     * Returns false for untracked ids, so they are never pruned as updates.
     */
    fun isAppUpdate(
        context: Context,
        downloadId: Long,
    ): Boolean = context
        .getSharedPreferences("bralebex_apk_downloads", Context.MODE_PRIVATE)
        .getBoolean(key(downloadId, "update"), false)

    /**
     * A result of 0 means the target version is unknown.
     */
    fun updateVersionCode(
        context: Context,
        downloadId: Long,
    ): Int = context
        .getSharedPreferences("bralebex_apk_downloads", Context.MODE_PRIVATE)
        .getInt(key(downloadId, "version_code"), 0)

    /*
     Prune every APK-update record whose target version is unknown, already installed or older.
      */
    fun removeInstalledOrOlderAppUpdates(
        context: Context,
        installedVersionCode: Int,
    ) {
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        trackedIds(context)
            .filter { downloadId ->
                // Equal counts as installed, just like older.
                val targetCode = updateVersionCode(context, downloadId)
                // With an installed version of 12, targets 0, 11 and 12 are pruned, and 13 is
                // kept; downloads that are not updates are never touched.
                isAppUpdate(context, downloadId) &&
                    (targetCode == 0 || targetCode <= installedVersionCode)
            }.forEach { downloadId ->
                runCatching { manager.remove(downloadId) }
                // Any failure from DownloadManager.remove is ignored, so the notification and
                // stored metadata are still cleared.
                ApkInstallNotifications.cancel(context, downloadId)
                remove(context, downloadId)
            }
    }

    /**
     * There is a single slot: a later call replaces the earlier id. The id is not added to the
     * tracked set here.
     */
    fun markReadyToInstall(
        context: Context,
        downloadId: Long,
    ) {
        context
            .getSharedPreferences("bralebex_apk_downloads", Context.MODE_PRIVATE)
            .edit()
            .putLong("ready_download_id", downloadId)
            .apply()
    }

    fun readyToInstall(context: Context): Long? {
        val prefs = context.getSharedPreferences("bralebex_apk_downloads", Context.MODE_PRIVATE)
        val id = prefs.getLong("ready_download_id", -1L)

        // -1 means nothing is pending; an id whose file-name entry was already removed is also
        // reported as null.
        return id.takeIf { it >= 0L && fileName(context, it) != null }
    }

    /*
     Clears the pending handoff only if it matches downloadId; a null id clears any handoff.
      */
    fun clearReadyToInstall(
        context: Context,
        downloadId: Long? = null,
    ) {
        val prefs = context.getSharedPreferences("bralebex_apk_downloads", Context.MODE_PRIVATE)
        // -1 is read when nothing is pending, so a specific id then returns without editing.
        val pending = prefs.getLong("ready_download_id", -1L)
        if (downloadId != null && pending != downloadId) return
        prefs.edit().remove("ready_download_id").apply()
    }

    fun remove(
        context: Context,
        downloadId: Long,
    ) {
        // This clears the handoff only when it points at this same download.
        clearReadyToInstall(context, downloadId)
        val prefs = context.getSharedPreferences("bralebex_apk_downloads", Context.MODE_PRIVATE)
        val ids =
            prefs
                .getStringSet("tracked_download_ids", emptySet())
                .orEmpty()
                .toMutableSet()
        // Other tracked ids stay in the rewritten set; removing an id that is absent leaves it
        // unchanged.
        ids -= downloadId.toString()
        prefs
            .edit()
            .remove(downloadId.toString())
            .remove(key(downloadId, "sha256"))
            .remove(key(downloadId, "size"))
            .remove(key(downloadId, "update"))
            .remove(key(downloadId, "version_code"))
            .putStringSet("tracked_download_ids", ids)
            .apply()
    }
}
