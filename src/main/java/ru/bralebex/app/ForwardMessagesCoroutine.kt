/*
 * Forwards the chosen messages to a chat with one send request per message, in timeline order,
 * then refreshes the chat list and opens the destination.
 */
package ru.bralebex.app

import java.util.UUID
import ru.bralebex.app.data.BralebexSoundPlayer
import ru.bralebex.app.model.Chat
import ru.bralebex.app.model.Message
import ru.bralebex.app.model.SendMessageRequest
import ru.bralebex.app.model.messageTimelineTimestamp

internal suspend fun BralebexVm.forwardMessagesCoroutine(selected: List<Message>, destination: Chat) {
    // Blank ids are dropped and duplicates collapsed; equal timestamps fall back to id so the
    // order stays stable.
    val ordered = selected
        .filter { it.id.isNotBlank() }
        .distinctBy { it.id }
        .sortedWith(compareBy({ messageTimelineTimestamp(it) }, { it.id }))
    if (ordered.isEmpty()) return
    try {
        val real = ordered.map { source ->
            factory.api.send(SendMessageRequest(
                destination.id,
                forwarded_from_id = source.id,
                client_id = UUID.randomUUID().toString()
            ))
        }
        // Sent results are merged into the visible list only when the destination is the chat
        // currently open.
        if (destination.id == currentChat?.id) {
            messages = messages.mergeMessages(real)
            notifyOutgoingSent(destination.id)
        }
        BralebexSoundPlayer.play("sent_message")
        loadChats(true)
        open(destination)
    } catch (e: Exception) {
        // A failure mid-loop keeps earlier sends and only shows this message.
        error = readableError(e, "Не удалось переслать выбранные сообщения")
    }
}
