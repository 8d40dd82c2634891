/*
 * Click and dismiss handler for the user card dialog, which closes the public card.
 */
package ru.bralebex.app

internal class CloseUserCardAction(private val vm: BralebexVm) : Function0<Unit> {
  override fun invoke() {
    vm.closePublicCard()
  }
}
