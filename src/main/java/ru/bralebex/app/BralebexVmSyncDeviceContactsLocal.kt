/*
 * Returns the device's phone contacts, passing the reader's list through unchanged.
 */
package ru.bralebex.app

import android.content.Context
import ru.bralebex.app.data.DevicePhoneContact
import ru.bralebex.app.data.readDevicePhoneContacts

internal suspend fun BralebexVm.syncDeviceContactsLocal(context: Context): List<DevicePhoneContact> {
    return readDevicePhoneContacts(context)
}
