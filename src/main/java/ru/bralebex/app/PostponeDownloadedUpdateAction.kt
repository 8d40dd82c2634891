package ru.bralebex.app

/**
 * No-argument callback that calls postponeDownloadedUpdate on the given model.
 */
internal class PostponeDownloadedUpdateAction(private val receiver: BralebexVm) : Function0<Unit> {
  override fun invoke() {
    receiver.postponeDownloadedUpdate()
  }
}
