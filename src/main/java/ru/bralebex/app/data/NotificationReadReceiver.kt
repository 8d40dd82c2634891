/*
 * Handles a broadcast carrying a "chat_id" extra and ignores it when the extra is blank. goAsync
 * keeps the broadcast open while an IO coroutine marks the chat read and clears its notifications.
 * finish runs in finally, so it happens even if those steps throw.
 */
package ru.bralebex.app.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Помечает чат прочитанным и снимает уведомление.
 */
class NotificationReadReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val chatId = intent.getStringExtra("chat_id").orEmpty()
        if (chatId.isBlank()) return

        val pendingResult = goAsync()
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try {
                val apiFactory = ApiFactory(context.applicationContext)
                // A failed markRead is swallowed, so the notification is still cleared.
                runCatching { apiFactory.api.markRead(chatId) }
                BralebexNotifications.clearChat(context, chatId)
            } finally {
                pendingResult.finish()
            }
        }
    }
}
