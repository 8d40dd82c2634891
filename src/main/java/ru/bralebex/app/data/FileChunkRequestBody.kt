/*
 * Sends one byte range of a local file as a request body. A random access file is opened on each
 * write, seeked to the offset, and read in 64 KB steps.
 */
package ru.bralebex.app.data

import java.io.File
import java.io.RandomAccessFile
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink

/** Отдаёт часть файла (смещение и длина) через RandomAccessFile, без полной загрузки в память. */
class FileChunkRequestBody(
    private val file: File,
    private val offset: Long,
    private val length: Long
) : RequestBody() {
    override fun contentType() = "application/offset+octet-stream".toMediaTypeOrNull()

    override fun contentLength(): Long = length

    override fun writeTo(sink: BufferedSink) {
        RandomAccessFile(file, "r").use { raf ->
            raf.seek(offset)
            val buffer = ByteArray(64 * 1024)
            var remaining = length
            while (remaining > 0) {
                // Each read asks for at most the buffer size or the remaining length. For example,
                // a 100000-byte chunk reads 65536 bytes, then 34464.
                val read = raf.read(buffer, 0, minOf(buffer.size.toLong(), remaining).toInt())
                // Hitting end of file early throws IllegalStateException rather than sending fewer
                // bytes than contentLength declared.
                if (read < 0) {
                    error("\u0424\u0430\u0439\u043b \u0437\u0430\u043a\u043e\u043d\u0447\u0438\u043b\u0441\u044f \u0440\u0430\u043d\u044c\u0448\u0435 \u043e\u0436\u0438\u0434\u0430\u0435\u043c\u043e\u0433\u043e \u0440\u0430\u0437\u043c\u0435\u0440\u0430")
                }
                sink.write(buffer, 0, read)
                remaining -= read
            }
        }
    }
}
