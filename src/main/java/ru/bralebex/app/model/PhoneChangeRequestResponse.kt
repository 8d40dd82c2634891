/*
 * Verification handle for a phone change; expires_in defaults to 600.
 */
package ru.bralebex.app.model

data class PhoneChangeRequestResponse(
    val verification_id: String,
    val phone: String,
    val expires_in: Int = 600
)
