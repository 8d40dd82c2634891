package ru.bralebex.app

import android.net.Uri
import java.net.HttpURLConnection
import java.net.URL
import ru.bralebex.app.model.AndroidUpdateInfo

// Name order: fields from the update info, then the Content-Disposition header
// of a HEAD request, then the last URL path segment, then a default name.
fun resolveUpdateFileName(info: AndroidUpdateInfo, version: String, downloadUrl: String): String {
    val fromApi = listOf(info.file_name, info.filename, info.apk_name)
        .firstNotNullOfOrNull { it?.trim()?.takeIf(String::isNotBlank) }
    if (!fromApi.isNullOrBlank()) return fromApi

    // Any failure, such as a malformed or non-HTTP URL or a timeout, yields null and falls
    // through.
    val fromHeader = runCatching {
        val conn = (URL(downloadUrl).openConnection() as HttpURLConnection).apply {
            requestMethod = "HEAD"
            instanceFollowRedirects = true
            connectTimeout = 10_000
            readTimeout = 10_000
            useCaches = false
        }
        try {
            conn.connect()
            val disposition = conn.getHeaderField("Content-Disposition").orEmpty()
            // The encoded filename* form is preferred and percent-decoded, e.g. "Bralebex%201.2.apk"
            // becomes "Bralebex 1.2.apk".
            val quoted = Regex("filename\\*=UTF-8''([^;]+)", RegexOption.IGNORE_CASE)
                .find(disposition)
                ?.groupValues
                ?.getOrNull(1)
            val plain = Regex("filename=\"?([^;\"]+)", RegexOption.IGNORE_CASE)
                .find(disposition)
                ?.groupValues
                ?.getOrNull(1)
            (quoted?.let(Uri::decode) ?: plain)?.trim()?.takeIf(String::isNotBlank)
        } finally {
            conn.disconnect()
        }
    }.getOrNull()
    if (!fromHeader.isNullOrBlank()) return fromHeader

    val fromUrl = runCatching {
        Uri.parse(downloadUrl).lastPathSegment
            ?.substringBefore('?')
            ?.trim()
            ?.takeIf { it.endsWith(".apk", ignoreCase = true) }
    }.getOrNull()
    if (!fromUrl.isNullOrBlank()) return fromUrl

    return "Bralebex $version.apk"
}
