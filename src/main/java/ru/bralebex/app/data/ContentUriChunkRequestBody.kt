/*
 * Writes the bytes from offset through offset+length-1 of a content URI as an OkHttp request body.
 * Each writeTo opens a fresh stream and skips to the offset, so the body can be written again on a
 * retry.
 */
package ru.bralebex.app.data

import android.content.ContentResolver
import android.net.Uri
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink

/** Streams one byte range of a content URI. */
class ContentUriChunkRequestBody(
    private val resolver: ContentResolver,
    private val uri: Uri,
    private val mimeType: String,
    private val offset: Long,
    private val length: Long,
) : RequestBody() {
    override fun contentType(): MediaType? = "application/offset+octet-stream".toMediaTypeOrNull()

    override fun contentLength(): Long = length

    override fun writeTo(sink: BufferedSink) {
        resolver.openInputStream(uri)?.use { input ->
            var skipped = offset
            while (skipped > 0L) {
                val step = input.skip(skipped)
                // skip may return 0 before the end of the stream, so one byte is read instead. A
                // -1 there means the file is shorter than offset.
                if (step <= 0L) {
                    if (input.read() == -1) error("Не удалось перейти к позиции загрузки")
                    skipped -= 1L
                } else {
                    skipped -= step
                }
            }
            val buffer = ByteArray(64 * 1024)
            var remaining = length
            while (remaining > 0L) {
                // No read asks for more than the remaining count. For a length of 100000, the
                // first read asks for at most 65536 bytes, and later reads ask for at most the
                // remaining 34464.
                val read = input.read(buffer, 0, minOf(buffer.size.toLong(), remaining).toInt())
                if (read < 0) error("Файл закончился раньше ожидаемого размера")
                sink.write(buffer, 0, read)
                remaining -= read
            }
        } ?: error("Не удалось открыть выбранный файл")
    }
}
