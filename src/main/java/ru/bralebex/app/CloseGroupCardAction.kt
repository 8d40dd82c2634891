/*
 * Click and dismiss handler for the group card dialog, which closes the public card.
 */
package ru.bralebex.app

internal class CloseGroupCardAction(private val vm: BralebexVm) : Function0<Unit> {
  override fun invoke() {
    vm.closePublicCard()
  }
}
