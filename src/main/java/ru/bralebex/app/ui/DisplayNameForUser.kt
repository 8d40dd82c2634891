/*
 * Maps a possibly null user to a display string by delegating to the view model.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.BralebexVm
import ru.bralebex.app.model.User

class DisplayNameForUser(private val vm: BralebexVm) : (User?) -> String {
    override fun invoke(user: User?): String = vm.displayNameForUser(user)
}
