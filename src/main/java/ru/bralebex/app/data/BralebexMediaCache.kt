/*
 * Keeps one Media3 SimpleCache for audio and one for video, each created on first use in its own
 * folder under cacheDir and evicted least-recently-used. dataSourceFactory returns factories that
 * read through the matching cache to the default upstream source. release and releaseAll close a
 * cache and clear its field, so the next request builds a fresh one.
 */
package ru.bralebex.app.data

import android.content.Context
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import java.io.File

@UnstableApi
object BralebexMediaCache {
    private var audioCache: SimpleCache? = null
    private var videoCache: SimpleCache? = null
    /**
     * Audio is capped at 256 MiB and video at 1 GiB.
     */
    private const val AUDIO_MAX_BYTES = 256L * 1024L * 1024L
    private const val VIDEO_MAX_BYTES = 1024L * 1024L * 1024L

    /**
     * The lock stops concurrent callers from opening two SimpleCache instances on one folder,
     * which Media3 does not allow.
     */
    @Synchronized
    private fun cache(context: Context, audio: Boolean): SimpleCache {
        val existing = if (audio) audioCache else videoCache
        if (existing != null) return existing
        val app = context.applicationContext
        val dir = File(app.cacheDir, if (audio) "media3/audio" else "media3/video").apply { mkdirs() }
        val cache = SimpleCache(
            dir,
            LeastRecentlyUsedCacheEvictor(if (audio) AUDIO_MAX_BYTES else VIDEO_MAX_BYTES),
            StandaloneDatabaseProvider(app),
        )
        if (audio) audioCache = cache else videoCache = cache
        return cache
    }

    fun dataSourceFactory(context: Context, audio: Boolean): DataSource.Factory {
        val upstream = DefaultDataSource.Factory(context.applicationContext)
        // FLAG_IGNORE_CACHE_ON_ERROR makes a cache read error fall back to the upstream source
        // instead of failing playback.
        return CacheDataSource.Factory()
            .setCache(cache(context, audio))
            .setUpstreamDataSourceFactory(upstream)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
    }

    @Synchronized
    fun release(audio: Boolean) {
        if (audio) {
            // Errors from closing are ignored, and the field is cleared regardless.
            runCatching { audioCache?.release() }
            audioCache = null
        } else {
            runCatching { videoCache?.release() }
            videoCache = null
        }
    }

    @Synchronized
    fun releaseAll() {
        release(audio = true)
        release(audio = false)
    }
}
