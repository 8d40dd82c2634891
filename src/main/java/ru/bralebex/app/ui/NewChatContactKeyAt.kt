/*
 * Maps a list index to a key by applying the key function to the contact at that index.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.data.DevicePhoneContact

internal class NewChatContactKeyAt(
    private val key: (DevicePhoneContact) -> Any,
    private val items: List<DevicePhoneContact>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
