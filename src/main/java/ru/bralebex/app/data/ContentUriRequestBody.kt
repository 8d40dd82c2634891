/*
 * Streams the bytes behind a content resolver URI as an OkHttp request body. The opened input
 * stream is copied straight into the sink, so the whole file is never held in memory.
 */
package ru.bralebex.app.data

import android.content.ContentResolver
import android.net.Uri
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

/**
 * Передаёт содержимое content:// URI потоком, без полной загрузки файла в память.
 */
class ContentUriRequestBody(
    private val resolver: ContentResolver,
    private val uri: Uri,
    private val mimeType: String,
    private val knownSize: Long?
) : RequestBody() {
    override fun contentType(): MediaType? = mimeType.toMediaTypeOrNull()

    /**
     * A null known size reports -1, which OkHttp treats as an unknown length.
     */
    override fun contentLength(): Long = knownSize ?: -1L

    override fun writeTo(sink: BufferedSink) {
        // Each write reopens the URI, so a repeated write streams again from the start. A null
        // stream throws IllegalStateException.
        resolver.openInputStream(uri)?.use { input ->
            input.source().use { source ->
                sink.writeAll(source)
            }
        } ?: error("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043a\u0440\u044b\u0442\u044c \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0439 \u0444\u0430\u0439\u043b")
    }
}
