/*
 * Saves or deletes a chat's server draft after a typing pause, then records the resulting draft
 * version on the view model if that chat is still open.
 */
package ru.bralebex.app

import kotlinx.coroutines.delay
import ru.bralebex.app.model.DraftUpdateRequest

internal class DraftSaver(
    private val text: String,
    private val replyToId: String?,
    private val vm: BralebexVm,
    private val chatId: String,
) {
    suspend operator fun invoke() {
        // Debounce typing before touching the server draft
        delay(700)
        try {
            // With neither text nor a reply target there is nothing to keep, so the draft is
            // deleted and the version reset to 0.
            if (text.isBlank() && replyToId.isNullOrBlank()) {
                vm.factory.api.deleteDraft(chatId)
                updateVersion(0)
            } else {
                val draft = vm.factory.api.saveDraft(chatId, DraftUpdateRequest(text, reply_to_id = replyToId))
                updateVersion(draft.version)
            }
        } catch (_: Exception) {
        }
    }

    // Only applies while the same chat is still open
    private fun updateVersion(version: Int) {
        if (vm.currentChat?.id == chatId) {
            vm.currentDraftVersion = version
        }
    }
}
