/*
 * Forwards a tapped mention string unchanged to vm.openMentionProfile as a (String) -> Unit
 * callback.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.BralebexVm

internal class OpenMentionProfileAction(private val vm: BralebexVm) : (String) -> Unit {
    override fun invoke(mention: String) {
        vm.openMentionProfile(mention)
    }
}
