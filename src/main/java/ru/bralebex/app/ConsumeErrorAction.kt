/*
 * Error dialog handler that calls vm.consumeError on dismiss or OK.
 */
package ru.bralebex.app

internal class ConsumeErrorAction(private val vm: BralebexVm) : Function0<Unit> {
  override fun invoke() {
    vm.consumeError()
  }
}
