/*
 * Click action that asks vm to open a new chat when invoked.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.BralebexVm

internal class OpenNewChatAction(
    private val vm: BralebexVm,
) : () -> Unit {
    override fun invoke() {
        vm.openNewChat()
    }
}
