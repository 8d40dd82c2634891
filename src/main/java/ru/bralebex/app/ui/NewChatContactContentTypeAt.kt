/*
 * Turns a per-contact content-type function into an index lookup over a fixed contact list.
 */
package ru.bralebex.app.ui

import ru.bralebex.app.data.DevicePhoneContact

internal class NewChatContactContentTypeAt(
    private val contentType: (DevicePhoneContact) -> Any?,
    private val items: List<DevicePhoneContact>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
