/*
 * Clears saved notification entries when a notification is dismissed: every entry when "all" is
 * true, otherwise one non-blank chat_id, else nothing.
 */
package ru.bralebex.app.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class NotificationDismissReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.getBooleanExtra("all", false)) {
            NotificationInbox(context).clearAll()
        } else {
            intent.getStringExtra("chat_id")?.takeIf { it.isNotBlank() }?.let {
                NotificationInbox(context).clear(it)
            }
        }
    }
}
