/*
 * Edits the content of the user's own message, swaps in the server's returned copy within
 * messages, and reloads chats.
 */
package ru.bralebex.app

import ru.bralebex.app.model.EditMessageRequest
import ru.bralebex.app.model.Message

internal suspend fun BralebexVm.runEditMessage(message: Message, content: String) {
    if (message.sender_id != myUserId) return
    val nextContent = content.trim()
    // Blank text is accepted only when the message still has attachments.
    if (nextContent.isBlank() && message.attachments.isEmpty()) return
    try {
        val edited = factory.api.edit(message.id, EditMessageRequest(content = nextContent))
        messages = messages.map { if (it.id == edited.id) edited else it }
        loadChats(true)
    } catch (exception: Exception) {
        error = readableError(exception, "Не удалось отредактировать сообщение")
    }
}
