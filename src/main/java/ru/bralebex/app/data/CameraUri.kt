/*
 * Creates an empty JPEG file in the camera folder of the app cache and returns a FileProvider URI
 * for it, so a camera app can write the photo there.
 */
package ru.bralebex.app.data

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Creates a temporary URI for a full-resolution image captured by the device camera. */
fun createCameraImageUri(context: Context): Uri {
    val directory = File(context.cacheDir, "camera").apply { mkdirs() }
    val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
    // createTempFile adds random characters after the timestamp, so two calls in the same second
    // still get different files.
    val file = File.createTempFile("BRALEBEX_${timestamp}_", ".jpg", directory)
    return FileProvider.getUriForFile(
        context,
        "${context.packageName}.fileprovider",
        file,
    )
}
