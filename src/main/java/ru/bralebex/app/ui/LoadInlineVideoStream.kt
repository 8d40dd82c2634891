/*
 * Awaits onRequestStream, then stores the returned URL in url, or sets err when the result is null
 * or blank; loading becomes false in both cases.
 */
package ru.bralebex.app.ui

import androidx.compose.runtime.MutableState

internal suspend fun loadInlineVideoStream(
    onRequestStream: suspend () -> String?,
    url: MutableState<String>,
    loading: MutableState<Boolean>,
    err: MutableState<String?>,
) {
    val u = onRequestStream()
    if (u.isNullOrBlank()) {
        err.value = "Не удалось открыть видео"
        loading.value = false
    } else {
        url.value = u
        loading.value = false
    }
}
