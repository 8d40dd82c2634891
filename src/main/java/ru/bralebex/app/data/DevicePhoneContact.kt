/*
 * Holds one phonebook entry, with an id made of contact ID and number.
 */
package ru.bralebex.app.data

data class DevicePhoneContact(
    val id: String,
    val name: String,
    val phone: String
)
