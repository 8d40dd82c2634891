/*
 * Runs maintain(true) before taking the snapshot, so the returned usage comes after that
 * maintenance pass.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.data.MediaCacheManager
import ru.bralebex.app.data.MediaCacheUsage

internal suspend fun updatedMediaCacheUsage(manager: MediaCacheManager): MediaCacheUsage {
    manager.maintain(true)
    return manager.snapshot()
}
