/*
 * Keeps one live WebSocket to the chat server while the caller wants it, reconnecting with growing
 * delays after drops and refreshing the access token once on a 401 handshake failure before trying
 * again. connect and resume set the wish to be connected and openSocket opens the socket. The
 * OkHttp callbacks then move it between open, reconnecting and refreshing, with state changes made
 * under the object's lock. One daemon scheduler thread runs reconnects, token refreshes and the
 * heartbeat loop, and close shuts that thread down. Event ids from the stream are saved in the
 * SessionStore so a new connection can ask to resume from the last one seen.
 */
package ru.bralebex.app.data

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject
import ru.bralebex.app.BuildConfig

/**
 * refreshAccessToken runs on the scheduler thread and must return true only when a new token is in
 * the store; onEvent receives every text frame from the current socket.
 */
class BralebexSocket(
    private val store: SessionStore,
    private val refreshAccessToken: () -> Boolean,
    private val onEvent: (String) -> Unit,
) : WebSocketListener() {
    /**
     * OkHttp sends transport-level ping frames every 20 s, separate from the JSON heartbeat below.
     */
    private val client = OkHttpClient.Builder().pingInterval(20, TimeUnit.SECONDS).build()
    private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable, "bralebex-ws-heartbeat").apply { isDaemon = true }
    }
    /**
     * Identifies the current socket: callbacks from any other instance are ignored, so a late
     * close of an old socket cannot tear down a newer one. Non-null means connecting or open.
     */
    @Volatile private var ws: WebSocket? = null
    /**
     * The caller's wish; while false, no reconnect or refresh result opens a socket.
     */
    @Volatile private var shouldBeConnected = false
    @Volatile private var socketOpen = false
    /**
     * Kept across reconnects so each new socket rejoins this chat in onOpen.
     */
    @Volatile private var desiredChatId: String? = null
    @Volatile private var authRefreshRunning = false
    /**
     * Seeded from the store so a fresh instance resumes where the last one stopped.
     */
    private var lastEventId: String? = store.lastEventId
    private var reconnectAttempt = 0
    private var reconnectTask: ScheduledFuture<*>? = null
    private var heartbeatTask: ScheduledFuture<*>? = null
    @Volatile private var lastHeartbeatAckAt = 0L

    @Synchronized
    fun connect() {
        shouldBeConnected = true
        // A socket that is still connecting counts too, so repeated calls never open a second one.
        if (socketOpen || ws != null) return
        openSocket()
    }

    @Synchronized
    private fun openSocket() {
        if (!shouldBeConnected || ws != null) return
        // With no access token nothing opens and no retry is scheduled; connect must be called
        // again later.
        val token = store.accessToken ?: return
        val request = Request.Builder()
            .url("wss://api.chat-service.example/ws?token=$token")
            .header("X-Bralebex-Device-Id", store.deviceId)
            .header("X-Bralebex-Client", "android")
            .header("X-Bralebex-App-Version", BuildConfig.VERSION_NAME)
            .build()
        ws = client.newWebSocket(request, this)
    }

    @Synchronized
    override fun onOpen(webSocket: WebSocket, response: Response) {
        // The socket was replaced or paused while its handshake was running, so it is closed
        // instead of adopted.
        if (webSocket !== ws || !shouldBeConnected) {
            webSocket.close(1000, "inactive")
            return
        }
        socketOpen = true
        reconnectAttempt = 0
        // Starts the 45 s ack timeout from the moment of opening.
        lastHeartbeatAckAt = System.currentTimeMillis()
        cancelReconnect()
        // org.json drops a key whose value is null, so without a saved id the hello carries no
        // last_event_id.
        webSocket.send(JSONObject().put("type", "hello").put("last_event_id", lastEventId).toString())
        sendHeartbeat(webSocket)
        desiredChatId?.let { webSocket.send(JSONObject().put("type", "join").put("chat_id", it).toString()) }
        startHeartbeat()
    }

    /**
     * Not synchronized; it runs on OkHttp's reader thread.
     */
    override fun onMessage(webSocket: WebSocket, text: String) {
        if (webSocket !== ws) return
        // Text that is not JSON skips the bookkeeping but is still forwarded below.
        runCatching { JSONObject(text) }.getOrNull()?.let { message ->
            when (message.optString("type")) {
                "event" -> message.optString("event_id").takeIf { it.isNotBlank() }?.let {
                    lastEventId = it
                    store.lastEventId = it
                }

                "ready" -> message.optString("current_event_id")
                    .takeIf { it.isNotBlank() && message.optInt("replayed", -1) == 0 }
                    ?.let {
                        // Reached only when replayed is exactly 0; a missing field reads as -1, so
                        // the id is adopted only when the server says it replayed nothing.
                        lastEventId = it
                        store.lastEventId = it
                    }

                "heartbeat_ack" -> lastHeartbeatAckAt = System.currentTimeMillis()
            }
        }
        onEvent(text)
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        handleDisconnected(webSocket)
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        // A 401 on the handshake goes to token refresh rather than plain backoff.
        if (response?.code == 401) {
            handleUnauthorized(webSocket)
            return
        }
        handleDisconnected(webSocket)
    }

    @Synchronized
    private fun handleDisconnected(webSocket: WebSocket) {
        if (webSocket !== ws) return
        socketOpen = false
        ws = null
        stopHeartbeat()
        if (shouldBeConnected) scheduleReconnect()
    }

    @Synchronized
    private fun handleUnauthorized(webSocket: WebSocket) {
        if (webSocket !== ws) return
        socketOpen = false
        ws = null
        stopHeartbeat()
        cancelReconnect()
        // Only one refresh at a time; a pending one decides what happens next.
        if (!shouldBeConnected || authRefreshRunning) return
        authRefreshRunning = true
        // The refresh runs off the lock so callbacks are not blocked; its result is applied under
        // the lock.
        scheduler.execute {
            val refreshed = runCatching { refreshAccessToken() }.getOrDefault(false)
            synchronized(this) {
                authRefreshRunning = false
                if (!shouldBeConnected) return@synchronized
                if (refreshed) {
                    reconnectAttempt = 0
                    openSocket()
                } else {
                    scheduleReconnect()
                }
            }
        }
    }

    @Synchronized
    private fun scheduleReconnect() {
        // Skipped while a reconnect is pending or a refresh will decide.
        if (!shouldBeConnected || reconnectTask?.isDone == false || authRefreshRunning) return
        // Exponential backoff: 500 ms doubling per attempt, capped at 8 s
        val delay = minOf(10_000L, 500L * (1L shl minOf(reconnectAttempt++, 4)))
        // The attempt count rises with each scheduling and is reset only on open or after a
        // successful refresh, giving delays of 500, 1000, 2000, 4000, then 8000 ms.
        reconnectTask = scheduler.schedule({
            synchronized(this) {
                reconnectTask = null
                if (shouldBeConnected && ws == null) openSocket()
            }
        }, delay, TimeUnit.MILLISECONDS)
    }

    @Synchronized
    private fun cancelReconnect() {
        reconnectTask?.cancel(false)
        reconnectTask = null
    }

    @Synchronized
    private fun startHeartbeat() {
        stopHeartbeat()
        // Every 15 s; with no ack for over 45 s, three intervals, cancel fails the socket so
        // onFailure schedules a reconnect.
        heartbeatTask = scheduler.scheduleAtFixedRate({
            val current = ws ?: return@scheduleAtFixedRate
            if (!shouldBeConnected || !socketOpen) return@scheduleAtFixedRate
            if (System.currentTimeMillis() - lastHeartbeatAckAt > HEARTBEAT_TIMEOUT_MS) {
                current.cancel()
                return@scheduleAtFixedRate
            }
            sendHeartbeat(current)
        }, HEARTBEAT_INTERVAL_MS, HEARTBEAT_INTERVAL_MS, TimeUnit.MILLISECONDS)
    }

    private fun sendHeartbeat(webSocket: WebSocket) {
        webSocket.send(JSONObject()
            .put("type", "heartbeat")
            .put("ts", System.currentTimeMillis())
            .toString())
    }

    @Synchronized
    private fun stopHeartbeat() {
        heartbeatTask?.cancel(false)
        heartbeatTask = null
    }

    /**
     * Sends whenever a socket object exists, even before onOpen; false when none exists or OkHttp
     * refuses the frame.
     */
    fun sendSignal(payload: JSONObject): Boolean = ws?.send(payload.toString()) == true

    fun join(chatId: String) {
        desiredChatId = chatId
        if (socketOpen) ws?.send(JSONObject().put("type", "join").put("chat_id", chatId).toString())
    }

    fun leaveChat() {
        desiredChatId = null
        if (socketOpen) ws?.send(JSONObject().put("type", "leave_chat").toString())
    }

    @Synchronized
    fun pause() {
        shouldBeConnected = false
        cancelReconnect()
        stopHeartbeat()
        socketOpen = false
        val current = ws
        // Cleared before closing so the resulting onClosed is ignored as stale.
        ws = null
        current?.close(1000, "app_background")
    }

    fun resume() {
        connect()
    }

    @Synchronized
    fun close() {
        shouldBeConnected = false
        desiredChatId = null
        cancelReconnect()
        stopHeartbeat()
        socketOpen = false
        val current = ws
        ws = null
        current?.close(1000, "bye")
        // After this no reconnect, refresh or heartbeat can be scheduled.
        scheduler.shutdownNow()
    }

    companion object {
        private const val HEARTBEAT_INTERVAL_MS = 15_000L
        private const val HEARTBEAT_TIMEOUT_MS = 45_000L
    }
}
