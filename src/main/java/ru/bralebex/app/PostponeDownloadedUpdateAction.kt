/*
 * Installed-update dialog handler that postpones installing the downloaded update.
 */
package ru.bralebex.app

internal class PostponeDownloadedUpdateAction(private val vm: BralebexVm) : Function0<Unit> {
  override fun invoke() {
    vm.postponeDownloadedUpdate()
  }
}
