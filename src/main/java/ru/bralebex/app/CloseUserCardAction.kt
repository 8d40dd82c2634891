package ru.bralebex.app

/**
 * Calls closePublicCard, the same call CloseGroupCardAction makes.
 */
internal class CloseUserCardAction(private val receiver: BralebexVm) : Function0<Unit> {
  override fun invoke() {
    receiver.closePublicCard()
  }
}
