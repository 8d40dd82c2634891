/*
 * Holds a verification id and phone; expires_in defaults to 600, resend_after to 60.
 */
package ru.bralebex.app.model

data class SmsLoginRequestResponse(
    val verification_id: String,
    val phone: String,
    val expires_in: Int = 600,
    val resend_after: Int = 60
)
