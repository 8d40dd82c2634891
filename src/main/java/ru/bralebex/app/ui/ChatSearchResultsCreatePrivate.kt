/*
 * A no-argument callback that calls vm.createPrivate with the user captured at construction.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.BralebexVm
import ru.bralebex.app.model.User

internal class ChatSearchResultsCreatePrivate(
    private val vm: BralebexVm,
    private val user: User
) : () -> Unit {
    override fun invoke() {
        vm.createPrivate(user)
    }
}
