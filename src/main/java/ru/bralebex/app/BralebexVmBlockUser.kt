/*
 * Blocks a user via the API, then refreshes blocked-user state while privacyActionBusy is set.
 */
package ru.bralebex.app

internal suspend fun BralebexVm.runBlockUser(userId: String) {
    // Ignores blank ids and the signed-in user's own id.
    if (userId.isBlank() || userId == myUserId) return
    privacyActionBusy = true
    try {
        factory.api.blockUser(userId)
        if (chatInfoUser?.id == userId) {
            chatInfoPeerBlocked = true
        }
        loadBlockedUsers()
    } catch (exception: Exception) {
        error = readableError(exception, "Не удалось заблокировать пользователя")
    } finally {
        privacyActionBusy = false
    }
}
