/*
 * User card confirm handler that opens a chat with the card's user.
 */
package ru.bralebex.app

internal class OpenUserCardChatAction(private val vm: BralebexVm) : Function0<Unit> {
  override fun invoke() {
    vm.openPublicCardUserChat()
  }
}
