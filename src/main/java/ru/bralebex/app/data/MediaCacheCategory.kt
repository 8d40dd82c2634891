/*
 * The four buckets that cached files are sorted into for size reports and clearing.
 */
package ru.bralebex.app.data

enum class MediaCacheCategory {
    PHOTOS,
    VIDEOS,
    AUDIO,
    FILES
}
