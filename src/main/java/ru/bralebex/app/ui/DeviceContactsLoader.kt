/*
 * Wraps reading the device's phone contacts as a suspend callable bound to a stored Context.
 */
package ru.bralebex.app.ui

import android.content.Context

import kotlinx.coroutines.CoroutineScope

import ru.bralebex.app.data.DevicePhoneContact
import ru.bralebex.app.data.readDevicePhoneContacts

/** Корутина, читающая телефонные контакты устройства. */
internal class DeviceContactsLoader(private val context: Context) {
    /**
     * Delegates entirely to readDevicePhoneContacts with the held context.
     */
    suspend operator fun invoke(scope: CoroutineScope): List<DevicePhoneContact> = readDevicePhoneContacts(context)
}
