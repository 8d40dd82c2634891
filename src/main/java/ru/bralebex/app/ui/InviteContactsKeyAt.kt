/*
 * Turns a per-contact key function into an index lookup on items, so the index must be in range.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.data.DevicePhoneContact

internal class InviteContactsKeyAt(
    private val key: (DevicePhoneContact) -> Any,
    private val items: List<DevicePhoneContact>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
