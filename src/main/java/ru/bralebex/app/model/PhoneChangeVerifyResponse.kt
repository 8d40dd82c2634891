/*
 * Verification outcome; missing fields mean not ok and not verified.
 */
package ru.bralebex.app.model

data class PhoneChangeVerifyResponse(
    val ok: Boolean = false,
    val phone: String? = null,
    val verified: Boolean = false
)
