// Stand-in chat server (the real one can't be had here) for the app's tests and start: files — multipart and
// resumable uploads, download/stream tickets, /media/<token> with Range and HEAD, thumbnails, the captcha picture.
package ru.bralebex.standin

import java.awt.Color
import java.awt.Font
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.URLConnection
import java.net.URLEncoder
import javax.imageio.ImageIO
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.MockResponse
import okio.Buffer

internal fun Ctx.multipartFile(): Triple<String, String, ByteArray> {
    val boundary = req.header("Content-Type")?.toMediaTypeOrNull()?.parameter("boundary") ?: fail(422, "Ожидается multipart/form-data")
    MultipartReader(Buffer().write(req.body), boundary).use { reader ->
        val parts = generateSequence { reader.nextPart() }.map { p ->
            val disposition = p.headers["Content-Disposition"].orEmpty()
            Triple(Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1), p.headers["Content-Type"], p.body.readByteArray())
        }.toList()
        val (name, type, bytes) = parts.firstOrNull { it.first != null } ?: parts.firstOrNull() ?: fail(422, "Файл не передан")
        val fileName = name?.takeIf { it.isNotBlank() } ?: "file"
        val mime = type?.substringBefore(';')?.trim()?.takeIf { it.isNotBlank() && it != "application/octet-stream" }
            ?: URLConnection.guessContentTypeFromName(fileName) ?: "application/octet-stream"
        return Triple(fileName, mime, bytes)
    }
}

internal fun Routes.mediaRoutes(s: State) = with(s) {
    fun Ctx.blob(id: String = this[0]): BlobRec {
        val b = blobs[id] ?: fail(404, "Файл не найден")
        val allowed = b.ownerId == me.id || msgs.values.any { m ->
            id in m.attachmentIds && chats[m.chatId]?.let { visible(m, me.id, it.members[me.id]) } == true
        }
        return if (allowed) b else fail(404, "Файл не найден")
    }
    fun Ctx.uploadState(id: String): Map<String, Any?> {
        val (_, _, size) = resumable[id] ?: fail(404, "Загрузка не найдена")
        val blob = done[id]?.let { blobs[it] }
        return mapOf("upload_id" to id, "offset" to (blob?.bytes?.size?.toLong() ?: partial.getValue(id).size), "size" to size,
            "chunk_size" to 256 * 1024L, "complete" to (blob != null), "attachment" to blob?.let(s::attachmentJson))
    }

    post("v1/uploads") {
        val (name, mime, bytes) = multipartFile()
        attachmentJson(addBlob(name, mime, bytes, me.id))
    }
    post("v1/uploads/resumable") {
        val size = body.long("size")?.takeIf { it >= 0 } ?: fail(422, "Не указан размер файла")
        val id = id("up")
        resumable[id] = Triple(str("original_name")?.takeIf { it.isNotBlank() } ?: "file", str("mime_type") ?: "application/octet-stream", size)
        partial[id] = Buffer()
        if (size == 0L) done[id] = addBlob(resumable.getValue(id).first, resumable.getValue(id).second, ByteArray(0), me.id).id
        uploadState(id)
    }
    get("v1/uploads/resumable/{}") { uploadState(this[0]) }
    put("v1/uploads/resumable/{}") {
        val id = this[0]
        val state = uploadState(id)
        val offset = req.header("Upload-Offset")?.toLongOrNull() ?: fail(422, "Не указан заголовок Upload-Offset")
        if (state["complete"] == true || offset != state["offset"]) fail(409, "Смещение не совпадает с загруженной частью", state - "attachment")
        val (name, mime, size) = resumable.getValue(id)
        val buf = partial.getValue(id)
        if (offset + req.body.size > size) fail(422, "Часть выходит за размер файла")
        buf.write(req.body)
        if (buf.size == size) done[id] = addBlob(name, mime, buf.readByteArray(), me.id).id
        uploadState(id)
    }
    post("v1/uploads/{}/download-ticket") { mapOf("url" to mediaUrl(blob().id, 600), "expires_in" to 600) }
    post("v1/uploads/{}/stream-ticket") { mapOf("url" to mediaUrl(blob().id, 3600), "expires_in" to 3600, "accept_ranges" to true) }
    get("uploads/{}/thumbnail") {
        val b = blob().takeIf { it.mime.startsWith("image/") } ?: fail(404, "Нет миниатюры")
        MockResponse().setHeader("Content-Type", b.mime).setBody(Buffer().write(b.bytes))
    }
}

/** The file of a media token: Content-Disposition with the name, Range (206/416) and HEAD (headers only). */
internal fun State.serveMedia(token: String, method: String, range: String?): MockResponse {
    val (blobId, expires) = media[token]?.takeIf { (it.second ?: Long.MAX_VALUE) > ms() }
        ?: return MockResponse().setResponseCode(404).setHeader("Content-Type", "application/json; charset=utf-8")
            .setBody(gson.toJson(mapOf("message" to "Ссылка устарела или не существует")))
    val b = blobs.getValue(blobId)
    val total = b.bytes.size
    val ascii = b.name.map { if (it.code in 32..126 && it != '"' && it != '\\') it else '_' }.joinToString("")
    val r = MockResponse().setHeader("Content-Type", b.mime).setHeader("Accept-Ranges", "bytes")
        .setHeader("Content-Disposition", "attachment; filename=\"$ascii\"; filename*=UTF-8''" + URLEncoder.encode(b.name, "UTF-8").replace("+", "%20"))
    var from = 0; var to = total - 1
    val m = range?.let { Regex("bytes=(\\d*)-(\\d*)").matchEntire(it.trim()) }
    if (m != null) {
        val (a, z) = m.destructured
        if (a.isEmpty()) { from = maxOf(0, total - (z.toIntOrNull() ?: 0)) } else { from = a.toInt(); if (z.isNotEmpty()) to = minOf(z.toInt(), total - 1) }
        if (from >= total || from > to) return r.setResponseCode(416).setHeader("Content-Range", "bytes */$total")
        r.setResponseCode(206).setHeader("Content-Range", "bytes $from-$to/$total")
    }
    return if (method == "HEAD") r.setBody("").setHeader("Content-Length", to - from + 1)
    else r.setBody(Buffer().write(b.bytes, from, to - from + 1))
}

internal fun captchaPng(code: String): ByteArray {
    System.setProperty("java.awt.headless", "true")
    val img = BufferedImage(160, 60, BufferedImage.TYPE_INT_RGB)
    val g = img.createGraphics()
    g.color = Color(245, 245, 240); g.fillRect(0, 0, 160, 60)
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
    val rnd = java.util.Random()
    repeat(6) { g.color = Color(rnd.nextInt(200), rnd.nextInt(200), rnd.nextInt(200)); g.drawLine(rnd.nextInt(160), rnd.nextInt(60), rnd.nextInt(160), rnd.nextInt(60)) }
    g.color = Color(30, 30, 60)
    runCatching { g.font = Font(Font.SANS_SERIF, Font.BOLD, 34); g.drawString(code, 18, 44) }.onFailure {
        code.forEachIndexed { i, ch -> drawDigit(g, ch - '0', 16 + i * 28, 12) } // fonts missing: seven segments
    }
    g.dispose()
    return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
}

private fun drawDigit(g: java.awt.Graphics2D, d: Int, x: Int, y: Int) {
    val on = listOf(0b1110111, 0b0010010, 0b1011101, 0b1011011, 0b0111010, 0b1101011, 0b1101111, 0b1010010, 0b1111111, 0b1111011)[d]
    val segs = listOf(intArrayOf(2, 0, 14, 3), intArrayOf(0, 2, 3, 16), intArrayOf(15, 2, 3, 16), intArrayOf(2, 17, 14, 3),
        intArrayOf(0, 19, 3, 16), intArrayOf(15, 19, 3, 16), intArrayOf(2, 34, 14, 3))
    segs.forEachIndexed { i, r -> if (on shr (6 - i) and 1 == 1) g.fillRect(x + r[0], y + r[1], r[2], r[3]) }
}
