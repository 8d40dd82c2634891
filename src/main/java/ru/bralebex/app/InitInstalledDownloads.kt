/*
 * Prunes stale app-update downloads, recovers completed ones, and then publishes whichever
 * download is ready to install.
 */
package ru.bralebex.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.bralebex.app.data.ApiFactory
import ru.bralebex.app.data.ApkDownloadProcessor
import ru.bralebex.app.data.ApkDownloadTracker

internal suspend fun BralebexVm.initInstalledDownloads(factory: ApiFactory) {
    ApkDownloadTracker.removeInstalledOrOlderAppUpdates(factory.appContext, BuildConfig.VERSION_CODE)
    ApkDownloadProcessor.recoverCompleted(factory.appContext)
    val validCompletedId = ApkDownloadTracker.readyToInstall(factory.appContext)
    // Only this assignment runs on the main dispatcher; the earlier calls run in the caller's
    // context.
    withContext(Dispatchers.Main) { pendingInstallDownloadId = validCompletedId }
}
