// Stand-in chat server (the real one can't be had here) for the app's tests and start: chats and messages — lists,
// pages, sending (idempotent, scheduled, forwarded), edits, deletes, search, drafts, reads, reactions, pins, chat
// settings under /api/features, the call log, TURN credentials and link previews.
package ru.bralebex.standin

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

internal fun Routes.chatRoutes(s: State) = with(s) {
    fun Ctx.chat(id: String = this[0]) = memberChat(id, me)
    fun Ctx.privateChat(peerId: String): Pair<ChatRec, Boolean> {
        val peer = userOf(peerId)
        if (peer.id == me.id) return chats.values.first { it.type == "saved" && me.id in it.members } to false
        chats.values.firstOrNull { it.type == "private" && it.members.keys == setOf(me.id, peer.id) }?.let { return it to false }
        return newChat("private", null, me.id to "member", peer.id to "member").also { emitChat(it) } to true
    }
    fun Ctx.pinsOf(c: ChatRec) = c.pins.filter { p -> msgs[p.messageId]?.let { visible(it, me.id, c.members[me.id]) } == true }
        .sortedWith(compareBy<PinRec> { it.position }.thenByDescending { it.at })
    fun Ctx.canPin(c: ChatRec) { if (!perms(c, c.members.getValue(me.id)).getValue("pin_messages")) fail(403, "Недостаточно прав, чтобы закреплять сообщения") }
    fun Ctx.pin(c: ChatRec, m: MsgRec, position: Int): PinRec {
        canPin(c)
        val p = c.pins.firstOrNull { it.messageId == m.id }?.also { it.position = position } ?: PinRec(id("p"), m.id, me.id, position, now()).also { c.pins += it }
        emit(c, "pins") { mapOf("message_ids" to pinsOf(c).map { it.messageId }) }
        return p
    }
    fun Ctx.unpin(c: ChatRec, ids: Collection<String>): Int {
        canPin(c)
        val n = c.pins.count { it.messageId in ids }
        c.pins.removeAll { it.messageId in ids }
        emit(c, "pins") { mapOf("message_ids" to pinsOf(c).map { it.messageId }) }
        return n
    }
    fun draftJson(chatId: String, d: DraftRec?) = mapOf("chat_id" to chatId, "text" to d?.text.orEmpty(), "entities" to (d?.entities ?: emptyList<Any>()),
        "reply_to_id" to d?.replyToId, "version" to (d?.version ?: 0), "updatedAt" to iso(d?.updated), "source_session_id" to d?.session)
    fun pinJson(c: ChatRec, p: PinRec) = mapOf("id" to p.id, "chat_id" to c.id, "message_id" to p.messageId, "pinned_by" to p.by, "position" to p.position)
    fun Ctx.searchJson(list: List<MsgRec>): Map<String, Any?> {
        val offset = q("offset")?.toIntOrNull()?.coerceAtLeast(0) ?: 0
        val limit = q("limit")?.toIntOrNull()?.coerceIn(1, 200) ?: 30
        val page = list.sortedByDescending { it.seq }.drop(offset).take(limit)
        val more = list.size > offset + page.size
        return mapOf("items" to page.map { m ->
            val c = chats.getValue(m.chatId); val cj = chatJson(c, me)
            messageJson(m, me) + ("chat" to mapOf("id" to c.id, "type" to cj["type"], "name" to cj["name"], "avatar_url" to cj["avatar_url"]))
        }, "offset" to offset, "limit" to limit, "has_more" to more, "next_offset" to if (more) offset + page.size else null)
    }
    fun matches(m: MsgRec, q: String) = q.isBlank() || m.content.contains(q, true) ||
        m.attachmentIds.any { blobs[it]?.name?.contains(q, true) == true }
    fun time(v: String?, endOfDay: Boolean): Long? = v?.takeIf { it.isNotBlank() }?.let {
        runCatching { Instant.parse(it).toEpochMilli() }.getOrNull()
            ?: runCatching { LocalDate.parse(it.take(10)).plusDays(if (endOfDay) 1 else 0).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli() }.getOrNull()
            ?: fail(422, "Некорректная дата: $it")
    }

    get("v1/chats") { chatsFor(me).map { chatJson(it, me) } }
    post("v1/chats/private") {
        val (c, created) = privateChat(str("user_id") ?: fail(422, "Не указан пользователь"))
        mapOf("created" to created, "chat" to chatJson(c, me))
    }

    get("v1/messages/search/global") {
        val q = q("q").orEmpty().trim()
        searchJson(if (q.isBlank()) emptyList() else chatsFor(me).flatMap { visibleMsgs(it, me.id) }.filter { matches(it, q) })
    }
    get("v1/messages/{}/search") {
        val (c, _) = chat()
        val from = time(q("date_from"), false) ?: 0; val to = time(q("date_to"), true) ?: Long.MAX_VALUE
        searchJson(visibleMsgs(c, me.id).filter { matches(it, q("q").orEmpty().trim()) && it.publishedAt!! >= from && it.publishedAt!! < to })
    }
    get("v1/messages/{}/around/{}") {
        val list = visibleMsgs(chat().first, me.id)
        val i = list.indexOfFirst { it.id == this[1] }.takeIf { it >= 0 } ?: fail(404, "Сообщение не найдено")
        val side = q("side")?.toIntOrNull()?.coerceIn(1, 100) ?: 30
        val from = maxOf(0, i - side); val to = minOf(list.size, i + side + 1)
        mapOf("target_id" to this[1], "messages" to list.subList(from, to).map { messageJson(it, me) },
            "has_older" to (from > 0), "has_newer" to (to < list.size))
    }
    get("v1/messages/{}") {
        val list = visibleMsgs(chat().first, me.id)
        val limit = q("limit")?.toIntOrNull()?.takeIf { it > 0 }?.coerceAtMost(200) ?: 20
        val end = q("before")?.takeIf { it.isNotBlank() }?.let { b -> list.indexOfFirst { it.id == b }.takeIf { it >= 0 } ?: fail(404, "Сообщение не найдено") } ?: list.size
        list.subList(maxOf(0, end - limit), end).map { messageJson(it, me) }
    }
    post("v1/messages") {
        val (c, mem) = chat(str("chat_id") ?: fail(422, "Не указан чат"))
        val clientId = str("client_id")?.takeIf { it.isNotBlank() } ?: fail(422, "Не указан client_id")
        // A repeated client_id from the same user returns the message already stored and creates
        // nothing new, so a retried send cannot post twice.
        clientIds["${me.id}/$clientId"]?.let { msgs[it] }?.let { return@post messageJson(it, me) }
        if (c.type == "private") {
            val peer = userOf(peerOf(c, me.id)!!)
            if (me.blocked.containsKey(peer.id)) fail(403, "Вы заблокировали этого пользователя")
            if (peer.blocked.containsKey(me.id) || !sees(peer, me, "message_permission")) fail(403, "Пользователь ограничил личные сообщения")
        }
        val forwarded = str("forwarded_from_id")?.let { msgFor(it, me).second }
        val attachments = body.getAsJsonArray("attachment_ids")?.map { it.asString }.orEmpty().ifEmpty { forwarded?.attachmentIds.orEmpty() }
        attachments.forEach { if (!blobs.containsKey(it)) fail(422, "Вложение не найдено") }
        val perms = perms(c, mem)
        if (!perms.getValue("send_messages") || (attachments.isNotEmpty() && !perms.getValue("send_media"))) fail(403, "Недостаточно прав для отправки в этот чат")
        val content = str("content").orEmpty().ifBlank { forwarded?.content.orEmpty() }
        if (content.isBlank() && attachments.isEmpty()) fail(422, "Сообщение не может быть пустым")
        val m = MsgRec(id("m"), c.id, me.id, content, str("type") ?: forwarded?.type ?: "text", now())
        m.attachmentIds = attachments; m.groupedId = str("grouped_id")
        m.replyToId = str("reply_to_id")?.also { r -> if (msgs[r]?.chatId != c.id) fail(422, "Сообщение для ответа не найдено") }
        m.metadata = listOfNotNull(str("reply_quote")?.let { "reply_quote" to it }, forwarded?.let {
            "forwarded_from" to mapOf("id" to it.id, "chat_id" to it.chatId, "sender_id" to it.senderId, "sender_name" to users[it.senderId]?.name)
        }).toMap()
        msgs[m.id] = m; clientIds["${me.id}/$clientId"] = m.id
        c.drafts.remove(me.id)
        val at = body.long("scheduled_at_ms")
        // A message is scheduled only when its time is more than one second ahead. A time that is
        // sooner, already past or missing is published at once.
        if (at != null && at > ms() + 1000) { m.scheduledAt = at; schedule(m) } else publish(m)
        messageJson(m, me)
    }
    patch("v1/messages/{}") {
        val m = msgs[this[0]]?.takeIf { !it.deletedForAll && me.id !in it.deletedFor } ?: fail(404, "Сообщение не найдено")
        if (m.senderId != me.id) fail(403, "Можно редактировать только свои сообщения")
        val content = str("content").orEmpty().trim()
        if (content.isBlank() && m.attachmentIds.isEmpty()) fail(422, "Сообщение не может быть пустым")
        m.content = content; m.version++; m.editedAt = now()
        if (m.publishedAt != null) emit(chats.getValue(m.chatId), "message_edited") { mapOf("message" to messageJson(m, it)) }
        messageJson(m, me)
    }
    delete("v1/messages/{}") {
        val m = msgs[this[0]]?.takeIf { it.senderId == me.id && it.publishedAt == null } ?: msgFor(this[0], me).second
        val c = chats.getValue(m.chatId)
        val everyone = m.senderId == me.id || (c.type == "group" && perms(c, c.members.getValue(me.id)).getValue("delete_messages"))
        if (everyone) {
            m.deletedForAll = true; c.pins.removeAll { it.messageId == m.id }
            if (m.publishedAt == null) msgs.remove(m.id)
        } else m.deletedFor += me.id
        if (m.publishedAt != null) emit(c, "message_deleted", if (everyone) c.members.keys else listOf(me.id)) { mapOf("message_id" to m.id) }
        mapOf("ok" to true, "message_id" to m.id, "deleted_for" to if (everyone) "everyone" else "me")
    }

    get("v1/rich/scheduled/{}") {
        val (c, _) = chat()
        msgs.values.filter { it.chatId == c.id && it.senderId == me.id && it.publishedAt == null && it.scheduledAt != null }
            .sortedBy { it.scheduledAt }.map { messageJson(it, me) }
    }
    delete("v1/rich/scheduled/{}") {
        val m = msgs[this[0]]?.takeIf { it.senderId == me.id && it.publishedAt == null } ?: fail(404, "Отложенное сообщение не найдено")
        msgs.remove(m.id)
        mapOf("ok" to true, "message_id" to m.id)
    }

    get("v1/drafts/{}") { val c = chat().first; draftJson(c.id, c.drafts[me.id]) }
    put("v1/drafts/{}") {
        val (c, _) = chat()
        c.drafts[me.id] = DraftRec(str("text").orEmpty(), body.get("entities")?.takeIf { it.isJsonArray }, str("reply_to_id"),
            (c.drafts[me.id]?.version ?: 0) + 1, now(), session?.id)
        emitChat(c, listOf(me.id))
        draftJson(c.id, c.drafts[me.id])
    }
    delete("v1/drafts/{}") {
        val (c, _) = chat()
        val removed = c.drafts.remove(me.id) != null
        if (removed) emitChat(c, listOf(me.id))
        mapOf("ok" to true, "deleted" to removed)
    }
    put("v1/read/{}") {
        val (c, mem) = chat()
        mem.lastReadAt = maxOf(mem.lastReadAt ?: 0, c.msgs.lastOrNull()?.publishedAt ?: 0); mem.markedUnread = false
        emit(c, "read") { mapOf("user_id" to me.id, "last_read_at" to iso(mem.lastReadAt)) }
        mapOf("ok" to true, "last_read_at" to iso(mem.lastReadAt), "unread" to 0)
    }

    put("v1/reactions/{}") {
        val (c, m) = msgFor(this[0], me)
        val r = str("reaction")?.trim()?.takeIf { it.isNotEmpty() } ?: fail(422, "Укажите реакцию")
        val row = m.reactions.firstOrNull { it.second == me.id && it.third == r } ?: Triple(id("r"), me.id, r).also {
            m.reactions += it
            emit(c, "reactions") { v -> mapOf("message_id" to m.id, "reactions" to reactionsJson(m, v)) }
            if (m.senderId != me.id) push(m.senderId, mapOf("event" to "reaction", "chat_id" to c.id, "message_id" to m.id,
                "sender_id" to me.id, "sender_name" to me.name, "title" to me.name, "reaction" to r,
                "body" to "$r на ваше сообщение: ${label(m)}".trim(), "tag" to "reaction:${m.id}"))
        }
        mapOf("id" to row.first, "message_id" to m.id, "user_id" to row.second, "reaction" to row.third)
    }
    get("v1/reactions/{}") {
        val m = msgFor(this[0], me).second
        m.reactions.map { mapOf("id" to it.first, "message_id" to m.id, "user_id" to it.second, "reaction" to it.third) }
    }
    delete("v1/reactions/{}/{}") {
        val (c, m) = msgFor(this[0], me)
        val removed = m.reactions.removeAll { it.second == me.id && it.third == this[1] }
        if (removed) emit(c, "reactions") { v -> mapOf("message_id" to m.id, "reactions" to reactionsJson(m, v)) }
        mapOf("ok" to true, "removed" to removed)
    }

    get("v1/pins/{}") { val c = chat().first; pinsOf(c).map { pinJson(c, it) } }
    post("v1/pins/{}") {
        val c = chat().first
        val m = msgFor(str("message_id") ?: fail(422, "Не указано сообщение"), me).second.takeIf { it.chatId == c.id } ?: fail(404, "Сообщение не найдено")
        pinJson(c, pin(c, m, body.long("position")?.toInt() ?: 0))
    }
    delete("v1/pins/{}/{}") { mapOf("ok" to true, "removed" to unpin(chat().first, listOf(this[1]))) }
    post("features/messages/{}/pin") { val (c, m) = msgFor(this[0], me); pin(c, m, 0); messageJson(m, me) }
    delete("features/messages/{}/pin") { val (c, m) = msgFor(this[0], me); mapOf("ok" to true, "removed" to unpin(c, listOf(m.id))) }
    get("features/chats/{}/pins") { val c = chat().first; pinsOf(c).map { messageJson(msgs.getValue(it.messageId), me) } }
    delete("features/chats/{}/pins") { val c = chat().first; mapOf("ok" to true, "removed" to unpin(c, c.pins.map { it.messageId })) }

    patch("features/chats/{}/notifications") {
        val (c, mem) = chat()
        mem.notifications = str("notifications")?.takeIf { it == "off" || it == "all" } ?: fail(422, "notifications: \"all\" или \"off\"")
        mem.muteUntil = str("mute_until")?.also { runCatching { Instant.parse(it) }.getOrNull() ?: fail(422, "Некорректная дата mute_until") }
        emitChat(c, listOf(me.id))
        mapOf("notifications" to mem.notifications, "mute_until" to mem.muteUntil)
    }
    patch("features/chats/{}/archive") {
        val (c, mem) = chat()
        mem.archived = body.bool("archived") ?: !mem.archived
        emitChat(c, listOf(me.id))
        mapOf("archived" to mem.archived)
    }
    post("features/chats/{}/pin") {
        val (c, mem) = chat()
        mem.pinnedAt = if (mem.pinnedAt == null) now() else null
        emitChat(c, listOf(me.id))
        mapOf("pinned" to (mem.pinnedAt != null), "pinned_at" to iso(mem.pinnedAt))
    }
    post("features/chats/{}/unread") {
        val (c, mem) = chat()
        mem.markedUnread = true
        emitChat(c, listOf(me.id))
        mapOf("ok" to true, "unread" to chatJson(c, me)["unread"])
    }
    delete("features/chats/{}/history") {
        val (c, mem) = chat()
        val n = visibleMsgs(c, me.id).size
        mem.hiddenUpTo = seq
        emitChat(c, listOf(me.id))
        mapOf("ok" to true, "cleared" to n)
    }
    delete("features/chats/{}/private") {
        val (c, _) = chat()
        if (c.type != "private") fail(422, "Это не личный чат")
        chats.remove(c.id)
        emitChat(c)
        mapOf("ok" to true, "deleted" to true)
    }
    post("features/calls") {
        val status = str("status")?.takeIf { it in setOf("completed", "missed", "cancelled", "rejected") } ?: fail(422, "Неизвестный статус звонка")
        val c = str("chat_id")?.let { chat(it).first } ?: privateChat(str("peer_id") ?: fail(422, "Не указан собеседник")).first
        val video = body.bool("video") == true; val secs = body.long("duration_seconds") ?: 0
        val kind = if (video) "Видеозвонок" else "Звонок"
        // The call is only recorded, as an ordinary message in the given chat or in the private
        // chat with peer_id. Its text comes from the status: a completed 75-second video call
        // gives "Видеозвонок, 1:15".
        val text = when (status) {
            "completed" -> "$kind, %d:%02d".format(secs / 60, secs % 60)
            "missed" -> "Пропущенный ${kind.lowercase()}"; "cancelled" -> "Отменённый ${kind.lowercase()}"; else -> "Отклонённый ${kind.lowercase()}"
        }
        val m = MsgRec(id("m"), c.id, me.id, text, "call", now())
        m.systemType = "call"
        m.metadata = mapOf("status" to status, "video" to video, "duration_seconds" to secs, "caller_id" to me.id, "peer_id" to (str("peer_id") ?: peerOf(c, me.id)))
        msgs[m.id] = m; publish(m)
        callLog += m.metadata + mapOf("chat_id" to c.id, "message_id" to m.id)
        messageJson(m, me)
    }
    get("features/turn-credentials") {
        // The credential is an HMAC-SHA1 over "expiry:userId", with the expiry set one day ahead
        // in epoch seconds. The key is a fixed secret written in this file, and the server address
        // is a fixed example host.
        val username = "${ms() / 1000 + 86_400}:${me.id}"
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec("stand-in-turn-secret".toByteArray(), "HmacSHA1")) }
        mapOf("iceServers" to listOf(mapOf("urls" to listOf("turn:turn.chat.example:3478"), "username" to username,
            "credential" to java.util.Base64.getEncoder().encodeToString(mac.doFinal(username.toByteArray())))))
    }
    post("link-preview") {
        val raw = str("url")?.trim().orEmpty()
        val url = (if (raw.contains("://")) raw else "https://$raw").toHttpUrlOrNull() ?: fail(422, "Некорректная ссылка")
        mapOf("url" to url.toString(), "domain" to url.host, "title" to url.host + url.encodedPath.trimEnd('/'), "description" to "", "image" to "")
    }
}
