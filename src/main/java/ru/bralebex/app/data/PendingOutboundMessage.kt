package ru.bralebex.app.data

/**
 * Пузырёк исходящего сообщения, ещё не подтверждённого сервером.
 * Один класс покрывает текст и медиа.
 */
data class PendingOutboundMessage(
    val clientId: String,
    val chatId: String,
    val kind: String = "text",
    val content: String = "",
    val replyToId: String? = null,
    val replyQuote: String? = null,
    val groupedId: String? = null,
    val scheduledAtMs: Long? = null,
    /** Локальный файл медиа. */
    val localFilePath: String? = null,
    val originalName: String? = null,
    val mimeType: String? = null,
    /** Тип сообщения; по умолчанию "text". */
    val messageType: String = "text",
    /** Размер медиа, если известен. */
    val size: Long? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val failed: Boolean = false,
    /** The server's resumable upload of the file, once begun: a later pass goes on from its offset. */
    val uploadId: String? = null,
)
