/*
 * Measures, clears and trims the app's cache directories, sorting each file into a
 * MediaCacheCategory by extension or path. The size limit, age limit and time of the last
 * maintenance are kept in private shared preferences. Every operation re-scans the internal and
 * external cache roots through cachedFiles, so there is no in-memory index to keep in sync.
 * Deletions are followed by a pass that removes emptied subdirectories.
 */
package ru.bralebex.app.data

import android.content.Context
import android.content.SharedPreferences
import java.io.File
import java.util.Locale

class MediaCacheManager(context: Context) {
    private val appContext = context.applicationContext
    private val prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Negative values are stored as 0, and 0 turns the size trim off in maintain.
     */
    var cacheLimitMb: Int
        get() = prefs.getInt(KEY_LIMIT_MB, DEFAULT_LIMIT_MB)
        set(value) = prefs.edit().putInt(KEY_LIMIT_MB, value.coerceAtLeast(0)).apply()

    /**
     * Negative values are stored as 0, and 0 turns age-based deletion off.
     */
    var autoCleanDays: Int
        get() = prefs.getInt(KEY_AUTO_CLEAN_DAYS, DEFAULT_AUTO_CLEAN_DAYS)
        set(value) = prefs.edit().putInt(KEY_AUTO_CLEAN_DAYS, value.coerceAtLeast(0)).apply()

    fun snapshot(): MediaCacheUsage {
        var photos = 0L
        var videos = 0L
        var audio = 0L
        var files = 0L
        cachedFiles().forEach { file ->
            val size = runCatching { file.length() }.getOrDefault(0L)
            when (categoryOf(file)) {
                MediaCacheCategory.PHOTOS -> photos += size
                MediaCacheCategory.VIDEOS -> videos += size
                MediaCacheCategory.AUDIO -> audio += size
                MediaCacheCategory.FILES -> files += size
            }
        }
        return MediaCacheUsage(photos, videos, audio, files)
    }

    fun clearCategory(category: MediaCacheCategory): Long {
        if (category == MediaCacheCategory.AUDIO) BralebexMediaCache.release(true)
        if (category == MediaCacheCategory.VIDEOS) BralebexMediaCache.release(false)
        var freed = 0L
        cachedFiles()
            .filter { categoryOf(it) == category }
            .forEach { file ->
                val size = file.length()
                if (runCatching { file.delete() }.getOrDefault(false)) freed += size
            }
        removeEmptyDirectories()
        return freed
    }

    fun clearAll(): Long {
        BralebexMediaCache.releaseAll()
        var freed = 0L
        cachedFiles().forEach { file ->
            val size = file.length()
            if (runCatching { file.delete() }.getOrDefault(false)) freed += size
        }
        removeEmptyDirectories()
        return freed
    }

    fun maintain(force: Boolean = false) {
        val now = System.currentTimeMillis()
        val last = prefs.getLong(KEY_LAST_MAINTENANCE, 0L)
        // Runs at most once per six hours unless force is set, and the timestamp is written only
        // after a completed run.
        if (!force && now - last < MAINTENANCE_INTERVAL_MS) return

        val files = cachedFiles()
        val days = autoCleanDays
        if (days > 0) {
            val deadline = now - days * DAY_MS
            // The lower bound of 1 excludes files reporting 0, which File.lastModified returns
            // when the time is unavailable.
            files.filter { it.lastModified() in 1 until deadline }
                .forEach { runCatching { it.delete() } }
        }
        val limitMb = cacheLimitMb
        // The default 1024 MB gives a limit of 1,073,741,824 bytes.
        if (limitMb > 0) trimTo(limitMb * 1024L * 1024L)
        removeEmptyDirectories()
        prefs.edit().putLong(KEY_LAST_MAINTENANCE, now).apply()
    }

    /**
     * Deletes oldest files first until the total fits the limit. The plain return inside the
     * inline forEach leaves trimTo once under the limit, while files touched within 15 minutes are
     * skipped, so the total can stay above the limit.
     */
    private fun trimTo(limitBytes: Long) {
        val now = System.currentTimeMillis()
        val files = cachedFiles().sortedBy { it.lastModified() }
        var total = files.sumOf { it.length() }
        if (total <= limitBytes) return
        files.forEach { file ->
            if (total <= limitBytes) return
            // Skip recently touched files that may still be in use
            if (now - file.lastModified().coerceAtLeast(0L) < ACTIVE_FILE_GRACE_MS) return@forEach
            val size = file.length()
            if (runCatching { file.delete() }.getOrDefault(false)) total -= size
        }
    }

    private fun cachedFiles(): List<File> {
        return cacheRoots()
            .flatMap { root -> root.walkTopDown().filter { it.isFile }.toList() }
            .distinctBy { it.absolutePath }
    }

    private fun cacheRoots(): List<File> = listOfNotNull(appContext.cacheDir, appContext.externalCacheDir)
        .filter { it.exists() }

    private fun categoryOf(file: File): MediaCacheCategory {
        val extension = file.extension.lowercase(Locale.ROOT)
        val path = file.absolutePath.lowercase(Locale.ROOT)
        // The checks run in order, so a photo match wins: "/images/clip.mp4" becomes PHOTOS, not
        // VIDEOS.
        return when {
            extension in IMAGE_EXTENSIONS || "image_cache" in path || "/camera/" in path || "/images/" in path -> {
                MediaCacheCategory.PHOTOS
            }
            extension in VIDEO_EXTENSIONS || "/video/" in path || "/videos/" in path || "/media3/video/" in path -> {
                MediaCacheCategory.VIDEOS
            }
            extension in AUDIO_EXTENSIONS || "/voice/" in path || "/audio/" in path || "/media3/audio/" in path -> {
                MediaCacheCategory.AUDIO
            }
            else -> MediaCacheCategory.FILES
        }
    }

    private fun removeEmptyDirectories() {
        cacheRoots().forEach { root ->
            root.walkBottomUp()
                .filter { it.isDirectory && it != root }
                .forEach { directory ->
                    runCatching {
                        val children = directory.listFiles()
                        if (children.isNullOrEmpty()) directory.delete()
                    }
                }
        }
    }

    companion object {
        private const val PREFS = "bralebex_media_cache_v1"
        private const val KEY_LIMIT_MB = "limit_mb"
        private const val KEY_AUTO_CLEAN_DAYS = "auto_clean_days"
        private const val KEY_LAST_MAINTENANCE = "last_maintenance"
        private const val DEFAULT_LIMIT_MB = 1024
        private const val DEFAULT_AUTO_CLEAN_DAYS = 30
        private const val DAY_MS = 86_400_000L
        private const val MAINTENANCE_INTERVAL_MS = 6 * 60 * 60 * 1000L
        private const val ACTIVE_FILE_GRACE_MS = 15 * 60 * 1000L

        private val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "webp", "gif", "heic", "heif", "bmp", "avif")
        private val VIDEO_EXTENSIONS = setOf("mp4", "mkv", "mov", "webm", "3gp", "avi", "m4v")
        private val AUDIO_EXTENSIONS = setOf("m4a", "mp3", "wav", "ogg", "opus", "aac", "flac", "amr")
    }
}
