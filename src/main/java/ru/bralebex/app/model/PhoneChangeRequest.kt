/*
 * Asks to change the phone number; the password defaults to an empty string.
 */
package ru.bralebex.app.model

data class PhoneChangeRequest(
    val phone: String,
    val current_password: String = ""
)
