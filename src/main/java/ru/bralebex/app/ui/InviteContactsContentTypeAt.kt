/*
 * Index-based content type for a contact list: looks up items[index] and applies contentType to
 * it.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.data.DevicePhoneContact

internal class InviteContactsContentTypeAt(
    private val contentType: (DevicePhoneContact) -> Any?,
    private val items: List<DevicePhoneContact>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
