/*
 * A no-argument callback that hands its fixed user to the view model's addGroupMember.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.BralebexVm
import ru.bralebex.app.model.User

class AddGroupMemberAction(
    private val user: User,
    private val vm: BralebexVm,
) : () -> Unit {
    override fun invoke() {
        vm.addGroupMember(user)
    }
}
