package ru.bralebex.app.ui

import ru.bralebex.app.BralebexVm

/**
 * Passes the mention text to the view model as it is received.
 */
class OpenMentionProfile(private val vm: BralebexVm) : (String) -> Unit {
    override fun invoke(mention: String) {
        vm.openMentionProfile(mention)
    }
}
