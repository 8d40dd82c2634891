/*
 * Stores the download id awaiting install; null clears it.
 */
package ru.bralebex.app

internal fun BralebexVm.setPendingInstallFromForeground(ready: Long?) {
    pendingInstallDownloadId = ready
}
