package ru.bralebex.app.model

/**
 * Answer of app/android/latest: the newest build of the channel. The three name fields are
 * alternatives for the APK's file name; sha256 and size are what the downloaded file is checked
 * against.
 */
data class AndroidUpdateInfo(
    val version_code: Int = 0,
    val version_name: String = "",
    val download_url: String = "",
    val sha256: String? = null,
    val size: Long = 0L,
    val mandatory: Boolean = false,
    val file_name: String? = null,
    val filename: String? = null,
    val apk_name: String? = null,
)
