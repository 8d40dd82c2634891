/*
 * Invite dialog handler that calls vm.dismissInviteCandidate on dismiss or cancel.
 */
package ru.bralebex.app

internal class DismissInviteCandidateAction(private val vm: BralebexVm) : Function0<Unit> {
  override fun invoke() {
    vm.dismissInviteCandidate()
  }
}
