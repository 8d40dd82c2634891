/*
 * Reply with a verification id; expiry and resend values default to 600 and 60.
 */
package ru.bralebex.app.model

data class RegisterRequestResponse(
    val verification_id: String,
    val phone: String,
    val expires_in: Int = 600,
    val resend_after: Int = 60,
    val existing_user: Boolean = false
)
