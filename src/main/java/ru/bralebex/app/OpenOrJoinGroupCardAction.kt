/*
 * Group card confirm handler that opens or joins the card's group.
 */
package ru.bralebex.app

internal class OpenOrJoinGroupCardAction(private val vm: BralebexVm) : Function0<Unit> {
  override fun invoke() {
    vm.openOrJoinPublicCardGroup()
  }
}
