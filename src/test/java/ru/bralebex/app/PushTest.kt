/*
 * Tests for message notifications while the app is in the background. The seed grants the
 * notification permission, opens a private chat from boris to anna and signs anna in. Each test
 * launches, waits until the push token is registered with the server, then moves the activity to
 * CREATED. A message then arrives either as the server's recorded push payload, handed to the
 * messaging service, or over the app's open socket. The notifications are read back from the
 * shadow NotificationManager, and their reply, read, dismiss and open intents are fired by hand.
 */
package ru.bralebex.app

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import androidx.core.app.RemoteInput
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.bralebex.app.data.BralebexFirebaseMessagingService
import ru.bralebex.app.data.BralebexNotifications
import ru.bralebex.app.data.SessionStore

class PushTest : AppTest() {
    private lateinit var anna: String
    private lateinit var boris: String
    private lateinit var chat: String
    /**
     * Read again on each access, so it always lists the notifications posted so far.
     */
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    @Before
    fun seed() {
        // Grants the notification permission up front.
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        anna = server.addUser("+79990001122", "secret-pass", "Анна")
        boris = server.addUser("+79990003344", "pass-boris", "Борис")
        chat = server.openPrivateChat(boris, anna)
        storeSession(anna)
    }

    /** The app's registered token, once push registration reached the server. */
    private fun registeredToken(): String {
        // Waits for the registration flag first; only then is the token sure to be set.
        waitUntil { SessionStore(context).pushRegistered }
        return SessionStore(context).pushToken!!
    }

    /**
     * Builds the messaging service through Robolectric and hands it the data payload as if it came
     * by push.
     */
    private fun deliver(data: Map<String, String>) =
        Robolectric.setupService(BralebexFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage(data))

    /**
     * The conversation notification is the one titled with the sender's name.
     */
    private fun conversation(): Notification? = notifications.firstOrNull { it.extras.getCharSequence(Notification.EXTRA_TITLE) == "Борис" }

    @Test
    fun aPushInTheBackgroundShowsTheSendersConversationAndAPushWithoutChatShowsNone() {
        launch()
        val token = registeredToken()
        // Moving to CREATED stops the activity, so incoming messages are handled as background
        // ones.
        moveTo(Lifecycle.State.CREATED)
        // This payload names no chat, and it must produce no notification at all.
        deliver(mapOf("message_id" to "m-x", "event" to "message", "sender_name" to "Борис", "content" to "без чата"))
        assertTrue(notifications.isEmpty())
        val id = server.sendMessage(boris, chat, "Привет из push")
        // Of the pushes the server recorded for this token, the one for this message is delivered.
        val push = server.pushesFor(token).single { it["message_id"] == id }
        deliver(push)
        waitUntil { conversation() != null }
        assertEquals("Привет из push", conversation()!!.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun aSocketMessageWhileInTheBackgroundIsNotifiedOnce() {
        launch()
        registeredToken()
        // Waits until the app holds an open socket, so the message arrives over it and not only by
        // push.
        waitUntil { server.socketsOf(anna) > 0 }
        moveTo(Lifecycle.State.CREATED)
        val id = server.sendMessage(boris, chat, "По сокету")
        waitUntil { conversation() != null }
        // The socket message is marked as notified, so a push for the same id later is not shown
        // again.
        assertTrue(BralebexNotifications.wasPushRecentlyNotified(context, id))
    }

    @Test
    fun notificationActionsReplyMarkReadDismissAndOpenTheChat() {
        launch()
        val token = registeredToken()
        moveTo(Lifecycle.State.CREATED)
        val id = server.sendMessage(boris, chat, "Ответь мне")
        deliver(server.pushesFor(token).single { it["message_id"] == id })
        waitUntil { conversation() != null }
        val shown = conversation()!!
        val reply = shown.actions.first { it.title == "Ответить" }
        // Builds the intent a reply would carry, with the text under KEY_TEXT_REPLY.
        fun answer(text: String) = Intent().also { RemoteInput.addResultsToIntent(arrayOf(RemoteInput.Builder(BralebexNotifications.KEY_TEXT_REPLY).build()), it, Bundle().apply { putCharSequence(BralebexNotifications.KEY_TEXT_REPLY, text) }) }
        // A reply that the server refuses does not crash the app, and the next one goes through.
        val crashes = mutableListOf<Throwable>()
        // Swaps in a handler that collects uncaught exceptions, so a crash on a background thread
        // is caught as data instead of lost.
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        // The server refuses the next send, so the first reply fails.
        server.failNextSends(1)
        reply.actionIntent.send(context, 0, answer("Не дойдёт"))
        // The refusal was used up, so the first reply did reach the server.
        waitUntil { server.s.failSends == 0 }
        reply.actionIntent.send(context, 0, answer("Уже отвечаю"))
        waitUntil { server.call(boris, "GET", "v1/messages/$chat").asJsonArray.any { it.asJsonObject["content"].asString == "Уже отвечаю" } }
        // Restores the original handler before asserting.
        Thread.setDefaultUncaughtExceptionHandler(handler)
        assertEquals(listOf<Throwable>(), crashes)
        shown.actions.first { it.title == "Прочитано" }.actionIntent.send()
        // The mark-read action brings the chat's unread count to 0 on the server.
        waitUntil { server.call(anna, "GET", "v1/chats").asJsonArray.first { it.asJsonObject["id"].asString == chat }.asJsonObject["unread"].asInt == 0 }
        shown.deleteIntent.send()
        // The intent saved in the tap PendingIntent is reused to start the app after it closes.
        val open = shadowOf(shown.contentIntent).savedIntent
        closeApp()
        launch(Intent(open))
        // Opening from the notification lands in the sender's chat.
        waitUntil { onActivity { ViewModelProvider(it)[BralebexVm::class.java] }.currentChat?.id == chat }
    }
}
