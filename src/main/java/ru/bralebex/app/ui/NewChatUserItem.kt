/*
 * Renders one user row in the new-chat list, gathering the local contact name, presence text and
 * online flag before drawing UserRow.
 */
package ru.bralebex.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import ru.bralebex.app.BralebexVm
import ru.bralebex.app.model.User

/** Строка пользователя в списке нового чата. */
internal class NewChatUserItem(
    private val items: List<User>,
    private val vm: BralebexVm,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val user = items[index]
        val contactName = vm.localContactNameForUser(user.id)
        val presence = userPresenceText(user)
        val online = isUserOnline(user)
        // Tapping the row asks the view model to create a private chat with this user.
        val onCreate = { vm.createPrivate(user) }
        UserRow(user, contactName, presence, online, onCreate)
    }
}
