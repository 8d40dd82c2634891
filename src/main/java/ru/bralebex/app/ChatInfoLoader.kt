/*
 * Fills the view model's chat info panel: group chats hand off to the group admin refresh, while
 * direct chats load the peer's profile and related status. Any failure sets an error and closes
 * the panel, and the loading flag is cleared either way.
 */
package ru.bralebex.app

import ru.bralebex.app.model.Chat

internal class ChatInfoLoader(
    private val chat: Chat,
    private val vm: BralebexVm,
) {
    suspend operator fun invoke() {
        try {
            if (chat.type == "group") {
                vm.refreshGroupAdminData(chat.id)
            } else {
                val peerId = chat.peer_id ?: throw IllegalStateException("Не найден пользователь чата")
                vm.chatInfoUser = vm.factory.api.profile(peerId)
                // Block, contact and common group lookups fall back to defaults, so only a missing
                // peer or a failed profile request fails the whole load.
                vm.chatInfoPeerBlocked = runCatching { vm.factory.api.blockedStatus(peerId).blocked }.getOrDefault(false)
                vm.chatInfoContactStatus = runCatching { vm.factory.api.contactStatus(peerId) }.getOrNull()
                vm.chatInfoCommonGroups = vm.chatInfoContactStatus?.common_groups ?: runCatching { vm.factory.api.commonGroups(peerId) }.getOrDefault(emptyList())
            }
        } catch (e: Exception) {
            vm.error = vm.readableError(e, "Не удалось загрузить профиль")
            vm.chatInfoOpen = false
        } finally {
            vm.chatInfoLoading = false
        }
    }
}
