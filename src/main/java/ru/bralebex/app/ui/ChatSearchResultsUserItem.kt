/*
 * Shows the user at an index as a UserRow, with the user's local contact name and a click action
 * remembered per vm and user.
 */
package ru.bralebex.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import ru.bralebex.app.BralebexVm
import ru.bralebex.app.model.User

@Composable
internal fun LazyItemScope.ChatSearchResultsUserItem(
    index: Int,
    items: List<User>,
    vm: BralebexVm,
) {
    val user = items[index]
    val contactName = vm.localContactNameForUser(user.id)
    // A null username gives a null subtitle; otherwise the username gets an @ prefix.
    val subtitle = user.username?.let { "@$it" }
    UserRow(user, contactName, subtitle, false, remember(vm, user) { ChatSearchResultsCreatePrivate(vm, user) })
}
