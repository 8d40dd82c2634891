/*
 * Zero-argument click action that passes its stored contact to onInvite when invoked.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.data.DevicePhoneContact

internal class InviteContactAction(
    private val onInvite: (DevicePhoneContact) -> Unit,
    private val contact: DevicePhoneContact,
) : () -> Unit {
    override fun invoke() {
        onInvite(contact)
    }
}
