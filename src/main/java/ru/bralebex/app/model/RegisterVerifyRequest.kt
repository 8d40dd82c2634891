/*
 * Pairs an entered code with the verification id it checks.
 */
package ru.bralebex.app.model

data class RegisterVerifyRequest(
    val verification_id: String,
    val code: String
)
