/*
 * Handles push callbacks: a refreshed token is saved in the ApiFactory store and, only when an
 * access or refresh token exists, registered again on a background IO scope. Every received or
 * deleted message first becomes a PushSignal for in-app listeners. A system notification follows
 * only when the app is not in the foreground and the payload is non-empty.
 */
package ru.bralebex.app.data

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class BralebexFirebaseMessagingService : FirebaseMessagingService() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        val factory = ApiFactory(applicationContext)
        factory.store().pushToken = token
        // With no session, the new token stays stored for later registration and no network call
        // is made.
        if (factory.store().accessToken.isNullOrBlank() && factory.store().refreshToken.isNullOrBlank()) return
        scope.launch {
            // runCatching stops a failed registration from throwing inside the scope; the token
            // stays stored either way.
            runCatching { BralebexPushRegistration.registerNewToken(factory, token) }
        }
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
        // Carries no chat or message id, since the dropped messages are unknown.
        PushEvents.emit(PushSignal())
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        val chatId = message.data["chat_id"]
        val messageId = message.data["message_id"]
        PushEvents.emit(PushSignal(chatId = chatId, messageId = messageId))
        if (BralebexRuntime.foreground || message.data.isEmpty()) return
        // A missing or blank event counts as "message", so a payload holding only chat_id still
        // shows an incoming-message notification.
        val event = message.data["event"].orEmpty().ifBlank { "message" }
        if (event == "message") {
            BralebexNotifications.showIncoming(applicationContext, message.data)
            return
        }
        // Only calls and reactions get a generic event notification
        if (event != "call" && event != "reaction") return
        val title = message.data["title"].orEmpty().ifBlank { "Bralebex" }
        val body = message.data["body"].orEmpty().ifBlank { "Новое событие" }
        BralebexNotifications.showEventNotification(
            context = applicationContext,
            title = title,
            body = body,
            chatId = chatId,
            messageId = messageId,
            tag = message.data["tag"],
            event = message.data["event"].orEmpty(),
        )
    }
}
