/*
 * Holds a phone number and name, stored per user ID.
 */
package ru.bralebex.app.data

data class DeviceContactMatch(
    val phone: String,
    val name: String
)
