/*
 * Exposes vm.displayNameForUser as a (User?) -> String function. A null user is passed on to the
 * view model unchanged.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.BralebexVm
import ru.bralebex.app.model.User

internal class DisplayNameFunction(private val vm: BralebexVm) : (User?) -> String {
    override fun invoke(user: User?): String = vm.displayNameForUser(user)
}
