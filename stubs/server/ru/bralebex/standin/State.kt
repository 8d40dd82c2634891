// Stand-in chat server (the real one can't be had here) for the app's tests and start: the in-memory state, the
// operations shared by several routes (users, sessions, publishing, pushes) and the JSON views computed for a viewer.
package ru.bralebex.standin

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

internal class ApiError(val code: Int, override val message: String, val extra: Map<String, Any?> = emptyMap()) : RuntimeException(message)
internal fun fail(code: Int, message: String, extra: Map<String, Any?> = emptyMap()): Nothing = throw ApiError(code, message, extra)

private val ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
internal fun ms() = System.currentTimeMillis()
internal fun iso(ms: Long?): String? = ms?.let { ISO.format(Instant.ofEpochMilli(it)) }
internal fun JsonObject.str(k: String): String? = get(k)?.takeIf { it.isJsonPrimitive }?.asString
internal fun JsonObject.bool(k: String): Boolean? = get(k)?.takeIf { it.isJsonPrimitive }?.asString?.let { it == "true" || it == "1" }
internal fun JsonObject.long(k: String): Long? = get(k)?.takeIf { it.isJsonPrimitive }?.asString?.toDoubleOrNull()?.toLong()

/** Digits only, "00" and the Russian trunk "8" handled, compared as E.164 ("+79990001122"). */
internal fun normPhone(raw: String?): String? {
    val t = raw?.trim() ?: return null
    var d = t.filter(Char::isDigit)
    if (t.startsWith("00")) d = d.drop(2)
    if (!t.startsWith("+") && d.length == 11 && d.startsWith("8")) d = "7" + d.drop(1)
    return "+$d".takeIf { d.length in 8..15 && d[0] != '0' }
}

internal val PRIVACY_KEYS = listOf("phone_visibility", "phone_search", "last_seen_visibility", "avatar_visibility",
    "bio_visibility", "group_invites", "message_permission", "call_permission")
internal val PERMS = listOf("send_messages", "send_media", "add_members", "invite_users", "pin_messages", "change_info",
    "delete_messages", "ban_members")
internal val MEMBER_DEFAULTS = PERMS.associateWith { it in setOf("send_messages", "send_media", "add_members", "invite_users") }

internal class UserRec(val id: String, var phone: String, var password: String, var firstName: String, var lastName: String, var username: String?) {
    var patronymic = ""; var bio = ""; var birthDate: String? = null; var avatarUrl: String? = null
    var lastSeen = 0L; var phoneVerifiedAt = ms()
    val privacy = PRIVACY_KEYS.associateWith { "everyone" }.toMutableMap()
    val contacts = linkedMapOf<String, ContactRec>()
    val blocked = linkedMapOf<String, Long>()
    val name: String get() = "$firstName $lastName".trim().ifBlank { username ?: phone }
}
internal class ContactRec(var favorite: Boolean, var label: String)
internal class SessionRec(val id: String, val userId: String, var access: String, var refresh: String, val created: Long, val device: Map<String, String?>) {
    var lastSeen = created
}
internal class MemberRec(val userId: String, var role: String, val joined: Long) {
    var lastReadAt: Long? = null; var hiddenUpTo = 0L; var pinnedAt: Long? = null; var archived = false
    var notifications = "all"; var muteUntil: String? = null; var markedUnread = false
    val perms = mutableMapOf<String, Boolean>()
}
internal class BanRec(val id: String, val userId: String, val reason: String, val expires: Long?)
internal class InviteRec(val id: String, val token: String, val expires: Long?, val maxUses: Int?) { var uses = 0; var revokedAt: Long? = null }
internal class PinRec(val id: String, val messageId: String, val by: String, var position: Int, val at: Long)
internal class DraftRec(val text: String, val entities: JsonElement?, val replyToId: String?, val version: Int, val updated: Long, val session: String?)
internal class ChatRec(val id: String, val type: String, var title: String?, val created: Long) {
    val members = linkedMapOf<String, MemberRec>()
    var description: String? = null; var avatarUrl: String? = null; var slug: String? = null; var historyVisibility = "all"
    val groupPerms = MEMBER_DEFAULTS.toMutableMap()
    val bans = linkedMapOf<String, BanRec>()
    val invites = mutableListOf<InviteRec>()
    val log = mutableListOf<Map<String, Any?>>()
    val pins = mutableListOf<PinRec>()
    val drafts = mutableMapOf<String, DraftRec>()
    val msgs = mutableListOf<MsgRec>()
}
internal class MsgRec(val id: String, val chatId: String, val senderId: String, var content: String, val type: String, val created: Long) {
    var publishedAt: Long? = null; var seq = 0L; var editedAt: Long? = null; var version = 1; var scheduledAt: Long? = null
    var replyToId: String? = null; var attachmentIds = listOf<String>(); var metadata = mapOf<String, Any?>()
    var systemType: String? = null; var groupedId: String? = null; var deletedForAll = false
    val deletedFor = mutableSetOf<String>()
    val reactions = mutableListOf<Triple<String, String, String>>() // id, user, reaction
}
internal class BlobRec(val id: String, val name: String, val mime: String, val bytes: ByteArray, val ownerId: String?)
internal class VerRec(val id: String, val purpose: String, val phone: String, val code: String, val userId: String?, val expires: Long) {
    var attempts = 0; var verified = false; var used = false
}

internal class State {
    val gson: Gson = GsonBuilder().disableHtmlEscaping().create()
    private val rnd = SecureRandom()
    private var ids = 0L; private var lastMs = 0L; var seq = 0L; var eventSeq = 0L
    val users = linkedMapOf<String, UserRec>()
    val sessions = linkedMapOf<String, SessionRec>()
    val chats = linkedMapOf<String, ChatRec>()
    val msgs = linkedMapOf<String, MsgRec>()
    val blobs = linkedMapOf<String, BlobRec>()
    val media = mutableMapOf<String, Pair<String, Long?>>() // token -> blob id, expiry
    val resumable = mutableMapOf<String, Triple<String, String, Long>>() // id -> name, mime, size
    val partial = mutableMapOf<String, okio.Buffer>()
    val done = mutableMapOf<String, String>() // resumable id -> blob id
    val captchas = mutableMapOf<String, Pair<String, Long>>()
    val verifs = mutableMapOf<String, VerRec>()
    val sms = mutableMapOf<String, MutableList<String>>()
    val pushTokens = linkedMapOf<String, Pair<String, String?>>() // token -> user id, session id
    val pushes = mutableMapOf<String, MutableList<Map<String, String>>>()
    val releases = mutableListOf<Map<String, Any?>>()
    val callLog = mutableListOf<Map<String, Any?>>()
    val events = mutableMapOf<String, ArrayDeque<Pair<Long, String>>>()
    val conns = mutableListOf<Conn>()
    val calls = mutableMapOf<String, CallRec>()
    val clientIds = mutableMapOf<String, String>()
    val timer = Executors.newSingleThreadScheduledExecutor { Thread(it, "stand-in-timer").apply { isDaemon = true } }
    var failSends = 0
    @Volatile var unreachable = false
    @Volatile var mediaUnreachable = false
    @Volatile var iceHeld: java.util.concurrent.CountDownLatch? = null

    fun id(prefix: String) = "$prefix${++ids}"
    fun token(bytes: Int = 24): String = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(bytes).also(rnd::nextBytes))
    fun digits(n: Int) = (1..n).joinToString("") { rnd.nextInt(10).toString() }
    fun now(): Long = maxOf(ms(), lastMs + 1).also { lastMs = it }
    fun sha256(b: ByteArray) = MessageDigest.getInstance("SHA-256").digest(b).joinToString("") { "%02x".format(it) }

    fun shutdown() {
        timer.shutdownNow()
        synchronized(this) { conns.toList() }.forEach { it.ws?.close(1001, "server_shutdown") }
    }

    fun userByPhone(p: String?) = normPhone(p)?.let { n -> users.values.firstOrNull { it.phone == n } }
    fun userByName(n: String?) = n?.trim()?.removePrefix("@")?.takeIf { it.isNotEmpty() }
        ?.let { name -> users.values.firstOrNull { it.username.equals(name, true) } }
    fun userOf(id: String) = users[id] ?: fail(404, "Пользователь не найден")

    fun checkUsername(name: String?, self: UserRec?) {
        if (name.isNullOrEmpty()) return
        if (!Regex("[A-Za-z0-9_]{3,32}").matches(name)) fail(422, "Имя пользователя: латинские буквы, цифры и _, от 3 до 32 символов")
        if (users.values.any { it !== self && it.username.equals(name, true) }) fail(409, "Это имя пользователя уже занято")
    }

    fun createUser(phone: String, password: String, first: String, last: String, username: String?): UserRec {
        val p = normPhone(phone) ?: fail(422, "Некорректный номер телефона")
        if (userByPhone(p) != null) fail(409, "Пользователь с таким номером уже зарегистрирован")
        if (first.isBlank()) fail(422, "Введите имя")
        checkUsername(username?.takeIf { it.isNotBlank() }, null)
        val u = UserRec(id("u"), p, password, first.trim(), last.trim(), username?.takeIf { it.isNotBlank() })
        users[u.id] = u
        newChat("saved", "Избранное", u.id to "owner")
        return u
    }

    fun newSession(u: UserRec, req: Req?): SessionRec {
        val h = { name: String -> req?.header?.invoke(name) }
        val device = mapOf("device_id" to h("X-Bralebex-Device-Id"), "client_type" to h("X-Bralebex-Client"),
            "platform" to h("X-Bralebex-Platform"), "app_version" to h("X-Bralebex-Version"), "user_agent" to h("User-Agent"))
        return SessionRec(id("s"), u.id, token(), token(32), now(), device).also { sessions[it.id] = it }
    }

    fun sessionByAccess(t: String) = sessions.values.firstOrNull { it.access == t }

    fun loginJson(se: SessionRec) = mapOf("access_token" to se.access, "token" to se.access, "refresh_token" to se.refresh,
        "expires_in" to 3600, "session_id" to se.id, "user" to userJson(users.getValue(se.userId), users[se.userId]))

    fun endSession(se: SessionRec) {
        sessions.remove(se.id)
        pushTokens.entries.removeIf { it.value.second == se.id }
        conns.filter { it.sessionId == se.id }.forEach { it.ws?.close(4001, "session_ended") }
    }

    fun sendSms(phone: String, purpose: String, userId: String?): VerRec {
        val v = VerRec(id("v"), purpose, phone, digits(6), userId, now() + 600_000)
        verifs[v.id] = v
        sms.getOrPut(phone) { mutableListOf() } += v.code
        return v
    }

    fun checkCode(id: String?, code: String?, purpose: String): VerRec {
        val v = verifs[id]?.takeIf { it.purpose == purpose && !it.used && it.expires > ms() }
            ?: fail(422, "Код устарел, запросите новый")
        if (++v.attempts > 5) fail(429, "Слишком много попыток, запросите новый код")
        if (code?.trim() != v.code) fail(422, "Неверный код")
        v.verified = true
        return v
    }

    fun checkCaptcha(id: String?, answer: String?) {
        if (id.isNullOrBlank() || answer.isNullOrBlank()) fail(422, "Введите код с картинки")
        val code = captchas.remove(id)?.takeIf { it.second > ms() }?.first
            ?: fail(422, "Код с картинки устарел, обновите картинку")
        if (answer.trim() != code) fail(422, "Неверный код с картинки")
    }

    /** owner, viewer, privacy key: "everyone" / "contacts" (the owner's contacts) / "nobody"; the owner always sees. */
    fun sees(owner: UserRec, viewer: UserRec?, key: String) = viewer?.id == owner.id || when (owner.privacy[key]) {
        "nobody" -> false
        "contacts" -> viewer != null && owner.contacts.containsKey(viewer.id)
        else -> true
    }

    fun userJson(u: UserRec, viewer: UserRec?): Map<String, Any?> = mapOf("id" to u.id, "username" to u.username,
        "first_name" to u.firstName, "last_name" to u.lastName, "patronymic" to u.patronymic,
        "avatar_url" to u.avatarUrl?.takeIf { sees(u, viewer, "avatar_visibility") },
        "last_seen_at" to iso(u.lastSeen.takeIf { it > 0 && sees(u, viewer, "last_seen_visibility") }),
        "bio" to u.bio.takeIf { sees(u, viewer, "bio_visibility") }, "phone" to u.phone.takeIf { sees(u, viewer, "phone_visibility") },
        "phone_verified_at" to iso(u.phoneVerifiedAt), "birth_date" to u.birthDate,
        "restricted" to (viewer != null && viewer.id != u.id && (u.blocked.containsKey(viewer.id) || viewer.blocked.containsKey(u.id))))

    fun newChat(type: String, title: String?, vararg members: Pair<String, String>): ChatRec {
        val c = ChatRec(id("c"), type, title, now())
        members.forEach { (uid, role) -> c.members[uid] = MemberRec(uid, role, c.created) }
        chats[c.id] = c
        return c
    }

    fun peerOf(c: ChatRec, uid: String) = if (c.type == "saved") uid else c.members.keys.firstOrNull { it != uid }

    fun memberChat(id: String, u: UserRec): Pair<ChatRec, MemberRec> {
        val c = chats[id] ?: fail(404, "Чат не найден")
        return c to (c.members[u.id] ?: fail(404, "Чат не найден"))
    }

    fun perms(c: ChatRec, m: MemberRec): Map<String, Boolean> = when {
        c.type != "group" || m.role == "owner" || m.role == "admin" -> PERMS.associateWith { true }
        m.role == "moderator" -> c.groupPerms + m.perms + PERMS.filter { it in setOf("pin_messages", "delete_messages", "ban_members") }.associateWith { true }
        else -> c.groupPerms + m.perms
    }

    fun visible(m: MsgRec, uid: String, mem: MemberRec?) =
        mem != null && m.publishedAt != null && !m.deletedForAll && uid !in m.deletedFor && m.seq > mem.hiddenUpTo

    fun visibleMsgs(c: ChatRec, uid: String) = c.members[uid].let { mem -> c.msgs.filter { visible(it, uid, mem) } }

    fun msgFor(id: String, u: UserRec): Pair<ChatRec, MsgRec> {
        val m = msgs[id] ?: fail(404, "Сообщение не найдено")
        val c = chats[m.chatId]
        if (c == null || !visible(m, u.id, c.members[u.id])) fail(404, "Сообщение не найдено")
        return c to m
    }

    fun label(m: MsgRec): String = m.content.ifBlank {
        when (m.attachmentIds.firstOrNull()?.let { blobs[it] }?.let { attachmentType(it) }) {
            "image" -> "Фото"; "video" -> "Видео"; "voice" -> "Голосовое сообщение"; "audio" -> "Аудио"; null -> ""; else -> "Файл"
        }
    }

    fun chatJson(c: ChatRec, v: UserRec): Map<String, Any?> {
        val mem = c.members.getValue(v.id)
        val peer = peerOf(c, v.id)?.let { users[it] }
        val visibleList = visibleMsgs(c, v.id)
        val last = visibleList.lastOrNull()
        val unread = visibleList.count { it.senderId != v.id && it.publishedAt!! > (mem.lastReadAt ?: 0) }
        return mapOf("id" to c.id, "type" to if (c.type == "group") "group" else "private",
            "name" to when (c.type) { "group" -> c.title; "saved" -> "Избранное"; else -> peer?.name ?: "Удалённый аккаунт" },
            "avatar_url" to if (c.type == "group") c.avatarUrl else if (c.type == "private") peer?.let { userJson(it, v)["avatar_url"] } else null,
            "peer_id" to if (c.type == "group") null else peer?.id,
            "unread" to if (mem.markedUnread) maxOf(unread, 1) else unread, "last_read_at" to iso(mem.lastReadAt),
            "pinned" to (mem.pinnedAt != null), "archived" to mem.archived, "notifications" to mem.notifications,
            "mute_until" to mem.muteUntil, "is_saved" to (c.type == "saved"),
            "last_message" to last?.let(::label), "last_message_at" to iso(last?.publishedAt), "last_message_sender_id" to last?.senderId,
            "draft" to c.drafts[v.id]?.text?.takeIf { it.isNotBlank() }, "createdAt" to iso(c.created))
    }

    fun chatsFor(v: UserRec) = chats.values.filter { v.id in it.members }
        .sortedWith(compareByDescending<ChatRec> { it.members.getValue(v.id).pinnedAt ?: 0L }
            .thenByDescending { visibleMsgs(it, v.id).lastOrNull()?.publishedAt ?: it.created })

    fun attachmentType(b: BlobRec) = when {
        b.mime.startsWith("image/") -> "image"
        b.mime.startsWith("video/") -> "video"
        b.mime.startsWith("audio/") -> if (b.name.startsWith("voice", true)) "voice" else "audio"
        else -> "file"
    }

    fun attachmentJson(b: BlobRec): Map<String, Any?> =
        mapOf("id" to b.id, "type" to attachmentType(b), "original_name" to b.name, "mime_type" to b.mime,
            "size" to b.bytes.size.toLong(), "thumbnail_url" to if (b.mime.startsWith("image/")) "/api/uploads/${b.id}/thumbnail" else null)

    fun reactionsJson(m: MsgRec, v: UserRec) = m.reactions.groupBy { it.third }.map { (r, rows) ->
        mapOf("reaction" to r, "count" to rows.size, "mine" to rows.any { it.second == v.id }, "user_ids" to rows.map { it.second })
    }

    fun messageJson(m: MsgRec, v: UserRec): Map<String, Any?> {
        val c = chats[m.chatId]
        val pin = c?.pins?.firstOrNull { it.messageId == m.id }
        val reply = m.replyToId?.let { msgs[it] }?.let { r ->
            val gone = r.deletedForAll || v.id in r.deletedFor
            mapOf("id" to r.id, "content" to if (gone) "" else label(r), "type" to r.type, "deleted" to gone,
                "sender" to users[r.senderId]?.let { userJson(it, v) })
        }
        val others = c?.members?.values?.filter { it.userId != m.senderId }.orEmpty()
        val readBy = others.count { (it.lastReadAt ?: 0) >= (m.publishedAt ?: Long.MAX_VALUE) }
        return mapOf("id" to m.id, "chat_id" to m.chatId, "sender_id" to m.senderId, "content" to m.content, "type" to m.type,
            "system_type" to m.systemType, "metadata" to m.metadata, "createdAt" to iso(m.created), "published_at" to iso(m.publishedAt),
            "edited_at" to iso(m.editedAt), "version" to m.version, "pinned_at" to iso(pin?.at), "pinned_by" to pin?.by,
            "grouped_id" to m.groupedId, "scheduled_at" to iso(m.scheduledAt), "sender" to users[m.senderId]?.let { userJson(it, v) },
            "receipt" to if (m.senderId == v.id && m.publishedAt != null) mapOf("status" to if (readBy > 0) "read" else "delivered",
                "delivered" to others.size, "read" to readBy, "total" to others.size) else null,
            "reply_to" to reply, "attachments" to m.attachmentIds.mapNotNull { blobs[it] }.map(::attachmentJson),
            "reactions" to reactionsJson(m, v))
    }

    fun publish(m: MsgRec) {
        val c = chats[m.chatId] ?: return
        m.publishedAt = now(); m.seq = ++seq
        c.msgs += m
        c.members[m.senderId]?.let { it.lastReadAt = m.publishedAt; it.markedUnread = false }
        emit(c, "message") { mapOf("message" to messageJson(m, it)) }
        val sender = users[m.senderId]
        for (mem in c.members.values) if (mem.userId != m.senderId) {
            val muted = mem.notifications == "off" || (mem.muteUntil?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() } ?: 0) > m.publishedAt!!
            push(mem.userId, mapOf("event" to "message", "chat_id" to c.id, "message_id" to m.id,
                "chat_type" to if (c.type == "group") "group" else "private", "sender_id" to m.senderId,
                "sender_name" to sender?.name.orEmpty(), "title" to (if (c.type == "group") c.title else sender?.name).orEmpty(),
                "chat_name" to if (c.type == "group") c.title.orEmpty() else sender?.name.orEmpty(), "content" to label(m),
                "message_type" to m.type, "published_at" to iso(m.publishedAt)!!, "silent" to muted.toString()))
        }
    }

    fun schedule(m: MsgRec) {
        timer.schedule({ synchronized(this) { if (m.publishedAt == null && msgs.containsKey(m.id)) publish(m) } },
            maxOf(0, m.scheduledAt!! - ms()), TimeUnit.MILLISECONDS)
    }

    fun push(uid: String, data: Map<String, String>) =
        pushTokens.filter { it.value.first == uid }.keys.forEach { pushes.getOrPut(it) { mutableListOf() } += data }

    fun emit(c: ChatRec, kind: String, to: Collection<String> = c.members.keys, extra: (UserRec) -> Map<String, Any?> = { emptyMap() }) {
        val eventId = ++eventSeq
        for (uid in to.toList()) {
            val v = users[uid] ?: continue
            val text = gson.toJson(linkedMapOf<String, Any?>("type" to "event", "event_id" to "$eventId", "event" to kind, "chat_id" to c.id) + extra(v))
            events.getOrPut(uid) { ArrayDeque() }.apply { addLast(eventId to text); if (size > 1000) removeFirst() }
            conns.filter { it.userId == uid }.forEach { it.ws?.send(text) }
        }
    }

    fun emitChat(c: ChatRec, to: Collection<String> = c.members.keys) =
        emit(c, "chat", to) { v -> if (v.id in c.members && chats.containsKey(c.id)) mapOf("chat" to chatJson(c, v)) else mapOf("deleted" to true) }

    fun addBlob(name: String, mime: String, bytes: ByteArray, owner: String?) =
        BlobRec(id("f"), name, mime, bytes, owner).also { blobs[it.id] = it }

    fun mediaUrl(blobId: String, ttlSeconds: Long?): String {
        val t = token()
        media[t] = blobId to ttlSeconds?.let { ms() + it * 1000 }
        return "/media/$t"
    }

    fun publishRelease(code: Int, name: String, apk: ByteArray, channel: String, mandatory: Boolean) {
        val b = addBlob("Bralebex-$name.apk", "application/vnd.android.package-archive", apk, null)
        releases += mapOf("version_code" to code, "version_name" to name, "download_url" to mediaUrl(b.id, null), "sha256" to sha256(apk),
            "size" to apk.size.toLong(), "mandatory" to mandatory, "file_name" to b.name, "channel" to channel)
    }
}
