/*
 * Holds cached media sizes per category, with a total and a lookup by category.
 */
package ru.bralebex.app.data

data class MediaCacheUsage(
    val photosBytes: Long = 0L,
    val videosBytes: Long = 0L,
    val audioBytes: Long = 0L,
    val filesBytes: Long = 0L,
) {
    val totalBytes: Long get() = photosBytes + videosBytes + audioBytes + filesBytes

    /**
     * Maps each of the four categories to its own field.
     */
    fun bytes(category: MediaCacheCategory): Long = when (category) {
        MediaCacheCategory.PHOTOS -> photosBytes
        MediaCacheCategory.VIDEOS -> videosBytes
        MediaCacheCategory.AUDIO -> audioBytes
        MediaCacheCategory.FILES -> filesBytes
    }
}
