/*
 * Unblocks a user on the server, then clears the local block state. privacyActionBusy stays set
 * for the call and is reset even on failure.
 */
package ru.bralebex.app

internal suspend fun BralebexVm.runUnblockUser(userId: String) {
    if (userId.isBlank()) return
    privacyActionBusy = true
    try {
        factory.api.unblockUser(userId)
        // Only the open chat-info peer's flag changes, and only after the server call succeeds.
        if (chatInfoUser?.id == userId) {
            chatInfoPeerBlocked = false
        }
        // Entries are dropped when either blocked_id or the nested user id matches.
        blockedUsers = blockedUsers.filterNot { it.blocked_id == userId || it.user.id == userId }
    } catch (error: Exception) {
        this.error = readableError(error, "Не удалось разблокировать пользователя")
    } finally {
        privacyActionBusy = false
    }
}
