/*
 * Exercises calls between the app, signed in as one user, and a second websocket client that plays
 * the other user's device and exchanges the same JSON frames. Before launch, each test seeds two
 * users and their private chat, opens the device's socket and stores the app's session. The device
 * is closed after every test. Tests drive the call screen by its labels, pull frames from the
 * device's queue with next, and read the server's call log to see how a call ended.
 */
package ru.bralebex.app

import android.Manifest
import android.app.Application
import android.view.WindowInsets
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CallTest : AppTest() {
    private lateinit var anna: String
    private lateinit var boris: String
    private lateinit var chat: String
    private lateinit var borisPhone: Device

    /** The other user's device: a second client of the server speaking the app's socket protocol. */
    inner class Device(token: String) : WebSocketListener() {
        val frames = LinkedBlockingQueue<JSONObject>()
        private val socket: WebSocket = OkHttpClient().newWebSocket(Request.Builder().url("wss://api.chat-service.example/ws?token=$token").build(), this)
        override fun onMessage(webSocket: WebSocket, text: String) { frames += JSONObject(text) }
        /**
         * Answers the server's close so that the socket finishes closing.
         */
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(1000, null) }
        fun send(frame: JSONObject) = socket.send(frame.toString())
        fun close() = socket.close(1000, "bye")

        /** The next frame of [type], while the app keeps running. */
        fun next(type: String): JSONObject {
            var found: JSONObject? = null
            // Each poll drains the queue up to the first frame of the wanted type. A frame of
            // another type is dropped and ends that pass with false. With the queue holding
            // [call_offer_ack, call_offer], next("call_offer") drops the ack on the first pass and
            // returns the offer on the second.
            waitUntil { while (found == null) found = frames.poll()?.takeIf { it.optString("type") == type } ?: break; found != null }
            return found!!
        }
    }

    /**
     * A minimal offer with one audio section; video adds a second media line. Answer frames reuse
     * it with type switched to "answer".
     */
    private fun sdp(video: Boolean) = JSONObject().put("type", "offer")
        .put("sdp", "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\n" + if (video) "m=video 9 UDP/TLS/RTP/SAVPF 96\r\n" else "")

    @Before
    fun seed() {
        // Microphone and camera are granted through Robolectric's shadow application before
        // launch.
        shadowOf(context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        anna = server.addUser("+79990001122", "secret-pass", "Анна")
        boris = server.addUser("+79990003344", "pass-boris", "Борис")
        chat = server.openPrivateChat(boris, anna)
        borisPhone = Device(server.signIn(boris))
        storeSession(anna)
    }

    private val systemBars = WindowInsets.Type.systemBars()

    @After
    fun hangUpDevice() {
        borisPhone.close()
    }

    @Test
    fun aVideoCallFromTheChatIsAnsweredThenEndedAndLoggedAsCompleted() {
        launch()
        click("Борис")
        // The call is placed only after the server counts a socket for each user, so that the
        // offer has a device to reach.
        waitUntil { server.socketsOf(anna) > 0 && server.socketsOf(boris) > 0 }
        click("Видеозвонок")
        val offer = borisPhone.next("call_offer")
        assertEquals(true, offer.getBoolean("video"))
        borisPhone.send(JSONObject().put("type", "call_answer").put("target_user_id", anna).put("call_id", offer.getString("call_id"))
            .put("answer_video", true).put("sdp", sdp(true).put("type", "answer")))
        // A substring match on 00:01 shows that the answered call's timer has passed its first
        // second.
        assertShown("00:01", substring = true)
        click("Выключить звук")
        assertShown("Включить звук")
        // The preview leaves with the camera and comes back with it in a new view.
        click("Выключить камеру")
        click("Включить камеру")
        assertShown("Выключить камеру")
        click("Полный экран")
        waitUntil { shownBars() != systemBars }
        click("Завершить")
        borisPhone.next("call_end")
        waitUntil { server.callLog().isNotEmpty() }
        // single() also requires that the call left exactly one log entry.
        assertEquals("completed", server.callLog().single()["status"])
        // The bars hidden for fullscreen come back once the call screen has closed.
        waitUntil { shownBars() == systemBars }
    }

    @Test
    fun aCallEndedWhileItsIceServersLoadSendsNoOfferAndStaysEnded() {
        // The latch holds back the server's ICE servers until the call has already been ended on
        // screen.
        val iceHeld = CountDownLatch(1)
        server.iceHeld = iceHeld
        launch()
        click("Борис")
        waitUntil { server.socketsOf(anna) > 0 }
        click("Видеозвонок")
        click("Завершить")
        iceHeld.countDown()
        waitUntil { server.callLog().isNotEmpty() }
        assertEquals("cancelled", server.callLog().single()["status"])
        // The setup that resumes once the servers arrive must neither ring Boris nor bring the call back.
        val quietUntil = System.currentTimeMillis() + 1_000
        waitUntil { System.currentTimeMillis() > quietUntil }
        assertGone("Завершить")
        assertTrue(borisPhone.frames.none { it.optString("type") == "call_offer" })
    }

    /**
     * The types the window has asked to be visible, masked to the system bars. The result equals
     * systemBars when no bar is hidden.
     */
    private fun shownBars() = onActivity { it.window.insetsController!!.requestedVisibleTypes and systemBars }

    @Test
    fun anIncomingCallStopsRingingWhenAnsweredElsewhereAndARejectTellsTheCaller() {
        launch()
        val annaTablet = Device(server.signIn(anna))
        // More than one socket for anna means that both the app and the tablet are connected.
        waitUntil { server.socketsOf(anna) > 1 && server.socketsOf(boris) > 0 }
        val offer = JSONObject().put("type", "call_offer").put("target_user_id", anna).put("chat_id", chat).put("video", true).put("sdp", sdp(true))
        borisPhone.send(offer)
        // The call id is only known from the server's acknowledgement of the offer.
        val callId = borisPhone.next("call_offer_ack").getString("call_id")
        assertShown("Входящий видеозвонок")
        annaTablet.send(JSONObject().put("type", "call_answer").put("target_user_id", boris).put("call_id", callId).put("answer_video", false).put("sdp", sdp(false).put("type", "answer")))
        // runCatching turns the assertion into a condition that waitUntil can retry until the
        // reject button has gone.
        waitUntil { runCatching { assertGone("Отклонить") }.isSuccess }
        annaTablet.close()
        // Ends the first call and resends the same offer, so the next ring belongs to a fresh call
        // made after the tablet has left.
        borisPhone.send(JSONObject().put("type", "call_end").put("target_user_id", anna).put("call_id", callId))
        borisPhone.send(offer)
        borisPhone.next("call_offer_ack")
        assertShown("Входящий видеозвонок")
        click("Отклонить")
        borisPhone.next("call_reject")
        waitUntil { runCatching { assertGone("Отклонить") }.isSuccess }
    }
}
