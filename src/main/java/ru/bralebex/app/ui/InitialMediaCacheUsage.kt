/*
 * Runs cache maintenance with its default arguments before taking the snapshot, so the returned
 * usage comes after that pass.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.data.MediaCacheManager
import ru.bralebex.app.data.MediaCacheUsage

internal suspend fun initialMediaCacheUsage(manager: MediaCacheManager): MediaCacheUsage {
    manager.maintain()
    return manager.snapshot()
}
