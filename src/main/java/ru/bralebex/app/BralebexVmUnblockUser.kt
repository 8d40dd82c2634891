package ru.bralebex.app

internal suspend fun BralebexVm.unblockUser(userId: String) {
    if (userId.isBlank()) return
    setPrivacyActionBusy(true)
    try {
        factory.api.unblockUser(userId)
        // The open chat info changes only when it shows this user.
        if (chatInfoUser?.id == userId) {
            setChatInfoPeerBlocked(false)
        }
        // Entries are dropped whether matched by blocked_id or by nested user id.
        setBlockedUsers(blockedUsers.filterNot { it.blocked_id == userId || it.user.id == userId })
    } catch (error: Exception) {
        setError(readableError(error, "Не удалось разблокировать пользователя"))
    } finally {
        setPrivacyActionBusy(false)
    }
}
