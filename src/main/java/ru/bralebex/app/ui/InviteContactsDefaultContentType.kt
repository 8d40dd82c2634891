/*
 * Fallback content-type function that returns null for every contact.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.data.DevicePhoneContact

internal object InviteContactsDefaultContentType : (DevicePhoneContact) -> Any? {
    override fun invoke(item: DevicePhoneContact): Nothing? = null
}
