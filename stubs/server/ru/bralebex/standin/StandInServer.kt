// Stand-in chat server (the real one can't be had here) for the app's tests and start: a small working in-memory
// replacement of the server the app talks to, written from its callers (BralebexApi, BralebexSocket, BralebexCallManager).
//
// Contract (the app side follows it): hosts all route here by path: /api/v1/.. (REST), /api/features/.., /api/link-preview,
// /api/uploads/{id}/thumbnail, /media/<token> (files, no auth, Range, HEAD), /ws?token=<access>. JSON keys = model property
// names, nulls left out. Non-2xx: {"message": "<Russian text>"}; 401 only for a missing/unknown access or refresh token
// (a wrong password is 400). messages/{chat}?limit&before: visible messages oldest->newest, the newest `limit` older than
// `before`. DELETE messages/{id}: the sender (or a group owner/admin/moderator) deletes for everyone, others for themselves.
// Socket events: {"type":"event","event_id":"<n>","event":kind,"chat_id"} + message | message_edited (message),
// message_deleted (message_id), reactions (message_id, reactions), pins (message_ids), read (user_id, last_read_at),
// chat (chat, or deleted:true). app/android/latest is always 200 (version_code = current when nothing newer).
package ru.bralebex.standin

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.security.KeyPair
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.X509Certificate
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.rules.ExternalResource

class StandInError(val code: Int, message: String) : RuntimeException(message)

class StandInServer : Closeable {
    internal val s = State()
    private val routes = Routes().apply { accountRoutes(s); chatRoutes(s); groupRoutes(s); mediaRoutes(s) }
    private val server = MockWebServer()

    fun start(port: Int = 443): StandInServer {
        val pass = System.getProperty("standin.storepass", "bralebex-stand-in").toCharArray()
        val ks = KeyStore.getInstance("PKCS12")
        File(System.getProperty("standin.keystore", "target/stand-in/stand-in.p12")).inputStream().use { ks.load(it, pass) }
        val cert = ks.getCertificate("stand-in") as X509Certificate
        val held = HeldCertificate(KeyPair(cert.publicKey, ks.getKey("stand-in", pass) as PrivateKey), cert)
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(held).build().sslSocketFactory(), false)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = this@StandInServer.dispatch(request)
        }
        // Binds where the app's host names resolve (the hosts file of the test JVM).
        server.start(InetAddress.getByName("api.messenger.example"), port)
        return this
    }

    override fun close() {
        s.shutdown()
        server.shutdown()
    }

    private fun dispatch(r: RecordedRequest): MockResponse {
        val url = r.requestUrl ?: return jsonResponse(400, mapOf("message" to "Некорректный запрос"))
        val segs = url.pathSegments.filter { it.isNotEmpty() }
        if (segs == listOf("ws")) return s.upgrade(url.queryParameter("token"))
        if (s.unreachable || s.mediaUnreachable && segs.firstOrNull() == "media") return jsonResponse(503, mapOf("message" to "Сервер недоступен"))
        if (segs.lastOrNull() == "turn-credentials") s.iceHeld?.await(10, java.util.concurrent.TimeUnit.SECONDS)
        val method = r.method ?: "GET"
        if (segs.size == 2 && segs[0] == "media") return synchronized(s) { s.serveMedia(segs[1], method, r.getHeader("Range")) }
        if (segs.firstOrNull() != "api") return jsonResponse(404, mapOf("message" to "Не найдено"))
        if (method == "POST" && segs == listOf("api", "v1", "messages") && synchronized(s) { s.failSends > 0 && s.failSends-- > 0 }) {
            return jsonResponse(503, mapOf("message" to "Сервер недоступен, попробуйте позже"))
        }
        val req = Req(method, segs.drop(1), { url.queryParameter(it) }, { r.getHeader(it) }, r.body.snapshot().toByteArray())
        val token = r.getHeader("Authorization")?.removePrefix("Bearer ")?.trim()
        return try {
            synchronized(s) {
                val session = token?.let { s.sessionByAccess(it) }
                toResponse(routes.run(s, req, session, session?.let { s.users[it.userId] }))
            }
        } catch (e: ApiError) {
            jsonResponse(e.code, e.extra + ("message" to e.message))
        } catch (e: Exception) {
            e.printStackTrace()
            jsonResponse(500, mapOf("message" to "Внутренняя ошибка сервера: $e"))
        }
    }

    private fun toResponse(result: Any?): MockResponse = when (result) {
        is MockResponse -> result
        null, Unit -> jsonResponse(200, mapOf("ok" to true))
        else -> jsonResponse(200, result)
    }

    private fun jsonResponse(code: Int, body: Any) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(s.gson.toJson(body))

    // The tests' hands: they run through the same handlers as the HTTP calls.

    /** Runs one REST route as [asUserId] (path relative to /api/, e.g. "v1/chats"); throws [StandInError] on a non-2xx. */
    fun call(asUserId: String?, method: String, path: String, body: Any? = null, query: Map<String, String> = emptyMap()): JsonElement =
        synchronized(s) {
            val bytes = (body?.let { s.gson.toJson(it) } ?: "{}").toByteArray()
            val req = Req(method, path.trim('/').split('/'), { query[it] }, { null }, bytes)
            try {
                s.gson.toJsonTree(routes.run(s, req, null, asUserId?.let { s.users[it] ?: throw StandInError(404, "no user") }) ?: mapOf("ok" to true))
            } catch (e: ApiError) {
                throw StandInError(e.code, e.message)
            }
        }

    fun addUser(phone: String, password: String, firstName: String, lastName: String? = null, username: String? = null): String =
        synchronized(s) { s.createUser(phone, password, firstName, lastName.orEmpty(), username).id }

    /** An access token of a new session of [userId] (a second "device"). */
    fun signIn(userId: String): String = synchronized(s) { s.newSession(s.users.getValue(userId), null).access }

    fun lastSmsCode(phone: String): String? = synchronized(s) { s.sms[normPhone(phone) ?: phone]?.lastOrNull() }
    fun captchaAnswer(captchaId: String): String? = synchronized(s) { s.captchas[captchaId]?.first }

    fun openPrivateChat(asUserId: String, peerId: String): String =
        call(asUserId, "POST", "v1/chats/private", mapOf("user_id" to peerId)).asJsonObject["chat"].asJsonObject["id"].asString

    fun createGroup(ownerId: String, title: String, memberIds: List<String> = emptyList()): String {
        val id = call(ownerId, "POST", "v1/chats", mapOf("title" to title)).asJsonObject["id"].asString
        memberIds.forEach { call(ownerId, "POST", "v1/groups/$id/members", mapOf("user_id" to it)) }
        return id
    }

    fun sendMessage(asUserId: String, chatId: String, text: String, attachmentIds: List<String> = emptyList(), replyToId: String? = null): String =
        call(asUserId, "POST", "v1/messages", mapOf("chat_id" to chatId, "content" to text, "client_id" to s.token(9),
            "attachment_ids" to attachmentIds, "reply_to_id" to replyToId,
            "type" to (attachmentIds.firstOrNull()?.let { s.blobs[it] }?.let(s::attachmentType) ?: "text")))
            .asJsonObject["id"].asString

    fun upload(asUserId: String, fileName: String, mimeType: String, bytes: ByteArray): String =
        synchronized(s) { s.addBlob(fileName, mimeType, bytes, asUserId).id }

    /** Ends every session of the user: its refresh tokens answer 401 and its sockets close. */
    fun revokeSessions(userId: String) = synchronized(s) { s.sessions.values.filter { it.userId == userId }.forEach(s::endSession) }

    /** Forgets the user's access tokens (refresh tokens stay valid), so the next call goes through auth/refresh. */
    fun expireAccessTokens(userId: String) = synchronized(s) { s.sessions.values.filter { it.userId == userId }.forEach { it.access = s.token() } }

    fun pushesFor(token: String): List<Map<String, String>> = synchronized(s) { s.pushes[token].orEmpty().toList() }

    fun publishAndroidUpdate(versionCode: Int, versionName: String, apkBytes: ByteArray, channel: String = "stable", mandatory: Boolean = false) =
        synchronized(s) { s.publishRelease(versionCode, versionName, apkBytes, channel, mandatory) }

    /** The next [n] POST messages answer 503. */
    fun failNextSends(n: Int) = synchronized(s) { s.failSends = n }

    /** While true every HTTP call and socket handshake answers 503. */
    var unreachable: Boolean
        get() = s.unreachable
        set(value) { s.unreachable = value; if (value) synchronized(s) { s.conns.toList().forEach { it.ws?.close(1001, "unreachable") } } }

    /** While true the file links (/media/<token>) answer 503, as a failing file server would. */
    var mediaUnreachable: Boolean by s::mediaUnreachable

    /** While set, the ICE servers (features/turn-credentials) answer only once it is counted down. */
    var iceHeld: java.util.concurrent.CountDownLatch? by s::iceHeld

    fun callLog(): List<Map<String, Any?>> = synchronized(s) { s.callLog.toList() }
    fun publishScheduledNow() = synchronized(s) { s.msgs.values.filter { it.scheduledAt != null && it.publishedAt == null }.forEach(s::publish) }
    fun userIdByPhone(phone: String): String? = synchronized(s) { s.userByPhone(phone)?.id }
    fun socketsOf(userId: String): Int = synchronized(s) { s.conns.count { it.userId == userId } }
}

/** A fresh server per test: `@get:Rule val standIn = StandInRule()`, then `standIn.server`. */
class StandInRule(private val port: Int = 443) : ExternalResource() {
    lateinit var server: StandInServer
    override fun before() { server = StandInServer().start(port) }
    override fun after() = server.close()
}

internal class Req(val method: String, val segs: List<String>, val query: (String) -> String?, val header: (String) -> String?, val body: ByteArray)

internal class Ctx(val s: State, val req: Req, val params: List<String>, val session: SessionRec?, val user: UserRec?) {
    val body: JsonObject by lazy {
        runCatching { JsonParser.parseString(String(req.body, Charsets.UTF_8)).asJsonObject }.getOrNull() ?: JsonObject()
    }
    val me: UserRec get() = user ?: fail(401, "Требуется вход в аккаунт")
    operator fun get(i: Int) = params[i]
    fun q(name: String) = req.query(name)
    fun str(key: String) = body.str(key)
}

internal class Route(val method: String, val pattern: List<String>, val public: Boolean, val handler: Ctx.() -> Any?)

internal class Routes {
    private val list = mutableListOf<Route>()
    fun on(method: String, path: String, public: Boolean, h: Ctx.() -> Any?) { list += Route(method, path.split('/'), public, h) }
    fun get(path: String, public: Boolean = false, h: Ctx.() -> Any?) = on("GET", path, public, h)
    fun post(path: String, public: Boolean = false, h: Ctx.() -> Any?) = on("POST", path, public, h)
    fun put(path: String, h: Ctx.() -> Any?) = on("PUT", path, false, h)
    fun patch(path: String, h: Ctx.() -> Any?) = on("PATCH", path, false, h)
    fun delete(path: String, h: Ctx.() -> Any?) = on("DELETE", path, false, h)

    fun run(s: State, req: Req, session: SessionRec?, user: UserRec?): Any? {
        val method = if (req.method == "HEAD") "GET" else req.method
        for (r in list) {
            if (r.method != method || r.pattern.size != req.segs.size) continue
            if (r.pattern.indices.any { r.pattern[it] != "{}" && r.pattern[it] != req.segs[it] }) continue
            if (!r.public && user == null) fail(401, "Сессия недействительна, войдите снова")
            user?.lastSeen = ms()
            session?.lastSeen = ms()
            return r.handler(Ctx(s, req, r.pattern.indices.filter { r.pattern[it] == "{}" }.map { req.segs[it] }, session, user))
        }
        fail(404, "Не найдено")
    }
}
