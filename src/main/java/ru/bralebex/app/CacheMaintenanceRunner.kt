/*
 * Runs MediaCacheManager.maintain on a single background daemon thread. A schedule call is dropped
 * while an earlier pass is still queued or running.
 */
package ru.bralebex.app

import android.content.Context
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import ru.bralebex.app.data.MediaCacheManager

internal object CacheMaintenanceRunner {
    private val running = AtomicBoolean(false)
    private val executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "bralebex-cache-maintenance").apply { isDaemon = true }
    }

    fun schedule(context: Context) {
        // The flag is reset in finally, so a pass that throws still lets later calls through.
        if (!running.compareAndSet(false, true)) return
        executor.execute {
            try {
                MediaCacheManager(context.applicationContext).maintain()
            } finally {
                running.set(false)
            }
        }
    }
}
