/*
 * App update dialog handler that calls vm.dismissAppUpdate on dismiss or "later".
 */
package ru.bralebex.app

internal class DismissAppUpdateAction(private val vm: BralebexVm) : Function0<Unit> {
  override fun invoke() {
    vm.dismissAppUpdate()
  }
}
