package ru.bralebex.app

/**
 * No-argument callback that calls dismissInviteCandidate on the given model.
 */
internal class DismissInviteCandidateAction(private val receiver: BralebexVm) : Function0<Unit> {
  override fun invoke() {
    receiver.dismissInviteCandidate()
  }
}
