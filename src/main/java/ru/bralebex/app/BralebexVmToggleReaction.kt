/*
 * Adds or removes the user's reaction on a message, then refreshes that message's reactions. Any
 * failure becomes a readable error.
 */
package ru.bralebex.app

import ru.bralebex.app.model.Message

internal suspend fun BralebexVm.runToggleReaction(message: Message, reaction: String) {
    if (message.id.isBlank() || reaction.isBlank()) return
    try {
        // The reaction counts as mine only if an existing entry with this reaction is marked mine.
        // A missing entry or a null flag means the reaction is set.
        val mine = message.reactions.firstOrNull { it.reaction == reaction }?.mine == true
        if (mine) {
            factory.api.removeReaction(message.id, reaction)
        } else {
            factory.api.setReaction(message.id, mapOf("reaction" to reaction))
        }
        refreshMessageReactions(message.id)
    } catch (error: Exception) {
        this.error = readableError(error, "Не удалось изменить реакцию")
    }
}
