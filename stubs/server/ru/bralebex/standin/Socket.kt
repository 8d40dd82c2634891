// Stand-in chat server (the real one can't be had here) for the app's tests and start: the WebSocket /ws?token= —
// hello/ready with replay of the user's event log, heartbeat_ack, join/leave_chat, and the call signalling relay.
package ru.bralebex.standin

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse

internal class CallRec(val id: String, val callerId: String, val calleeId: String, val callerConn: Conn) { var calleeConn: Conn? = null }

internal class Conn(private val s: State, val userId: String, val sessionId: String) : WebSocketListener() {
    @Volatile var ws: WebSocket? = null
    var chatId: String? = null

    fun send(frame: Any) = ws?.send(s.gson.toJson(frame))
    override fun onOpen(webSocket: WebSocket, response: Response) { ws = webSocket; synchronized(s) { s.conns += this } }
    override fun onMessage(webSocket: WebSocket, text: String) {
        val o = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull() ?: return
        synchronized(s) { s.onFrame(this, o) }
    }
    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(1000, null); gone() }
    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = gone()
    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = gone()
    private fun gone() { synchronized(s) { s.conns.remove(this) } }
}

internal fun State.upgrade(token: String?): MockResponse {
    if (unreachable) return MockResponse().setResponseCode(503)
    val se = synchronized(this) { token?.let { sessionByAccess(it) } }
        ?: return MockResponse().setResponseCode(401).setHeader("Content-Type", "application/json; charset=utf-8")
            .setBody(gson.toJson(mapOf("message" to "Сессия недействительна")))
    return MockResponse().withWebSocketUpgrade(Conn(this, se.userId, se.id))
}

internal fun State.onFrame(c: Conn, o: JsonObject) {
    val me = users[c.userId] ?: return
    val target = o.str("target_user_id")
    fun to(uid: String?, frame: Any, except: Conn? = null) = conns.filter { it.userId == uid && it !== except }.forEach { it.send(frame) }
    fun relay() = o.deepCopy().apply { addProperty("from_user_id", me.id) }
    when (o.str("type")) {
        "hello" -> {
            val log = events[me.id].orEmpty()
            val after = o.str("last_event_id")?.toLongOrNull() ?: 0
            val replay = if (after > 0) log.filter { it.first > after } else emptyList()
            c.send(mapOf("type" to "ready", "current_event_id" to (log.lastOrNull()?.first ?: 0).toString(), "replayed" to replay.size))
            replay.forEach { c.ws?.send(it.second) }
        }
        "heartbeat" -> c.send(mapOf("type" to "heartbeat_ack", "ts" to (o.long("ts") ?: ms())))
        "join" -> c.chatId = o.str("chat_id")
        "leave_chat" -> c.chatId = null
        "call_offer" -> {
            val call = CallRec(id("call"), me.id, target ?: return, c).also { calls[it.id] = it }
            val video = o.bool("video") == true
            c.send(mapOf("type" to "call_offer_ack", "call_id" to call.id))
            to(target, mapOf("type" to "call_offer", "call_id" to call.id, "chat_id" to o.str("chat_id"), "video" to video,
                "sdp" to o.get("sdp"), "from_user_id" to me.id, "from_username" to me.name))
            push(target, mapOf("event" to "call", "call_id" to call.id, "chat_id" to o.str("chat_id").orEmpty(), "sender_id" to me.id,
                "sender_name" to me.name, "title" to me.name, "body" to if (video) "Входящий видеозвонок" else "Входящий звонок",
                "video" to video.toString(), "tag" to "call:${call.id}"))
        }
        "call_answer" -> {
            val call = calls[o.str("call_id")]?.takeIf { it.calleeId == me.id }
            call?.calleeConn = c
            val answer = mapOf("type" to "call_answer", "call_id" to o.str("call_id"), "sdp" to o.get("sdp"),
                "answer_video" to (o.bool("answer_video") == true), "from_user_id" to me.id)
            call?.callerConn?.takeIf { it in conns }?.send(answer) ?: to(target, answer)
            to(me.id, mapOf("type" to "call_answered_elsewhere", "call_id" to o.str("call_id")), except = c)
        }
        "ice_candidate", "call_end", "call_reject" -> {
            val call = calls.values.lastOrNull { setOf(it.callerId, it.calleeId) == setOf(me.id, target) }
            val peerConn = if (call?.callerId == target) call?.callerConn else call?.calleeConn
            if (peerConn != null && peerConn in conns) peerConn.send(relay()) else to(target, relay())
            if (o.str("type") == "call_reject") to(me.id, mapOf("type" to "call_rejected_everywhere", "call_id" to o.str("call_id")), except = c)
            if (o.str("type") != "ice_candidate") call?.let { calls.remove(it.id) }
        }
    }
}
