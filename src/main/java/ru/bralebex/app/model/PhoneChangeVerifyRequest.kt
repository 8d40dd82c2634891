/*
 * Submits a code against the verification_id from the phone change request.
 */
package ru.bralebex.app.model

data class PhoneChangeVerifyRequest(
    val verification_id: String,
    val code: String
)
