/*
 * Registers the app-wide Coil image loader, with a memory cache sized at 20% of the app's memory
 * budget and an on-disk cache in cacheDir/image_cache.
 */
package ru.bralebex.app.data

import android.content.Context
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.disk.DiskCache
import coil3.memory.MemoryCache
import java.io.File
import okio.Path.Companion.toOkioPath

fun configureBralebexImageLoader(context: Context) {
    // The application context outlives any caller's Activity.
    val appContext = context.applicationContext
    SingletonImageLoader.setSafe { platformContext ->
        ImageLoader.Builder(platformContext)
            .memoryCache {
                MemoryCache.Builder()
                    .maxSizePercent(appContext, 0.20)
                    .build()
            }
            .diskCache {
                DiskCache.Builder()
                    .directory(File(appContext.cacheDir, "image_cache").toOkioPath())
                    .maxSizeBytes(512L * 1024L * 1024L)
                    .build()
            }
            .build()
    }
}
