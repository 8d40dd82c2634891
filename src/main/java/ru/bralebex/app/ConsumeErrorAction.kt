package ru.bralebex.app

/**
 * No-argument callback that calls consumeError on the given model.
 */
internal class ConsumeErrorAction(private val receiver: BralebexVm) : Function0<Unit> {
  override fun invoke() {
    receiver.consumeError()
  }
}
