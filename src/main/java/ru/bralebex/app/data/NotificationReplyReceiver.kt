package ru.bralebex.app.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.RemoteInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ru.bralebex.app.model.SendMessageRequest
import java.util.UUID

class NotificationReplyReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val chatId = intent.getStringExtra("chat_id").orEmpty()
        val text = RemoteInput.getResultsFromIntent(intent)
            ?.getCharSequence(BralebexNotifications.KEY_TEXT_REPLY)
            ?.toString()
            ?.trim()
            .orEmpty()
        // A blank chat id or empty reply sends nothing and leaves the notification as it is.
        if (chatId.isBlank() || text.isBlank()) return

        // Keep the receiver alive until the reply has been sent.
        val pending = goAsync()
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try {
                val factory = ApiFactory(context.applicationContext)
                // If send throws, markRead and clearChat are skipped, so the notification stays;
                // the finally block still releases the broadcast.
                factory.api.send(
                    SendMessageRequest(
                        chatId,
                        text,
                        "text",
                        UUID.randomUUID().toString(),
                    ),
                )
                // A failed read mark must not block clearing the notification.
                runCatching { factory.api.markRead(chatId) }
                BralebexNotifications.clearChat(context, chatId)
            } catch (e: Exception) {
                // A send that fails (no network, a server error) ends here instead of crashing the app.
            } finally {
                // Runs on success and failure alike, so the pending broadcast is always finished.
                pending.finish()
            }
        }
    }
}
