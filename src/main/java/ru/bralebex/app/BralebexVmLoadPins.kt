/*
 * Fetches a chat's pinned messages and stores them; a blank chat id or a failed request leaves
 * both fields unchanged.
 */
package ru.bralebex.app

internal suspend fun BralebexVm.loadPins(chatId: String) {
    if (chatId.isBlank()) return
    runCatching { factory.api.pinnedMessages(chatId) }
        .onSuccess { response ->
            pinnedMessages = response
            // Blank ids are dropped, so the set holds only usable pinned ids.
            pinnedMessageIds = response.map { it.id }.filter { it.isNotBlank() }.toSet()
        }
}
