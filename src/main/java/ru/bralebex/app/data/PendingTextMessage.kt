package ru.bralebex.app.data

/** Пузырёк исходящего сообщения, ещё не подтверждённого сервером. */
data class PendingTextMessage(
    val clientId: String,
    val chatId: String,
    val content: String,
    val replyToId: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
)
