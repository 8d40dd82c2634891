package ru.bralebex.app.data

/** Идентификаторы чата и сообщения из push-сигнала. */
data class PushSignal(val chatId: String? = null, val messageId: String? = null)
