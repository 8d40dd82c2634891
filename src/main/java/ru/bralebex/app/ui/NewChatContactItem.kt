/*
 * Draws one device contact row from a captured list and wires its tap to open that contact through
 * the view model.
 */
package ru.bralebex.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import ru.bralebex.app.BralebexVm
import ru.bralebex.app.data.DevicePhoneContact

/** Строка контакта устройства в списке нового чата. */
internal class NewChatContactItem(
    private val items: List<DevicePhoneContact>,
    private val vm: BralebexVm,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val contact = items[index]
        // Captures this contact's phone and name, so the click opens the entry at this index.
        val onOpen = { vm.openDeviceContact(contact.phone, contact.name) }
        DeviceContactRow(contact, onOpen)
    }
}
