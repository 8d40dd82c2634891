/*
 * Names the APK MIME type, notification channel, preference file, its keys, intent extra and
 * result action as file-private constants.
 */
package ru.bralebex.app.data

private const val APK_MIME = "application/vnd.android.package-archive"

private const val APK_CHANNEL = "bralebex_apk_install_v1"

private const val APK_PREFS = "bralebex_apk_downloads"

private const val TRACKED_DOWNLOAD_IDS = "tracked_download_ids"

private const val READY_DOWNLOAD_ID = "ready_download_id"
private const val EXTRA_DOWNLOAD_ID = "download_id"
private const val INSTALL_RESULT_ACTION = "ru.bralebex.app.APK_INSTALL_RESULT"
