/*
 * Ignores every broadcast except SMS_RECEIVED and joins the message parts in order, treating a
 * missing body as empty. It emits only the first match.
 */
package ru.bralebex.app.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony

/**
 * Извлекает из входящих SMS код из 4–8 цифр и передаёт его в [SmsCodeEvents].
 */
class SmsCodeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Telephony.Sms.Intents.SMS_RECEIVED_ACTION) return
        val body = Telephony.Sms.Intents.getMessagesFromIntent(intent)
            .joinToString("") { it.messageBody ?: "" }
        // The lookarounds reject digits inside longer numbers, so "12345678901" gives no match.
        val match = Regex("(?<!\\d)\\d{4,8}(?!\\d)").find(body) ?: return
        SmsCodeEvents.emit(match.value)
    }
}
