/*
 * Loads a chat's scheduled messages that are unpublished and have a time set, sorted by that time.
 * The list, the error and the loading flag change only while that chat is still the current one.
 */
package ru.bralebex.app

internal suspend fun BralebexVm.loadScheduledMessages(chatId: String?) {
    val targetChatId = chatId?.takeIf { it.isNotBlank() } ?: return
    refreshPendingScheduledMessages(targetChatId)
    scheduledMessagesLoading = true
    scheduledMessagesError = null
    try {
        val response = factory.api.scheduledMessages(targetChatId)
            .filter { it.published_at.isNullOrBlank() && !it.scheduled_at.isNullOrBlank() }
            .sortedBy { it.scheduled_at.orEmpty() }
        // The current chat may change during the request; results for a chat no longer shown are
        // discarded.
        if (currentChat?.id == targetChatId) {
            scheduledMessages = response
        }
    } catch (exception: Exception) {
        if (currentChat?.id == targetChatId) {
            scheduledMessagesError = readableError(
                exception,
                "Не удалось загрузить отложенные сообщения",
            )
        }
    } finally {
        // If another chat is now current, its loading flag is left untouched.
        if (currentChat?.id == targetChatId) {
            scheduledMessagesLoading = false
        }
    }
}
