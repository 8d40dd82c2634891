/*
 * Holds the final registration fields; last name, username and email may be omitted.
 */
package ru.bralebex.app.model

data class RegisterCompleteRequest(
    val verification_id: String,
    val first_name: String,
    val last_name: String = "",
    val username: String? = null,
    val email: String? = null,
    val password: String,
    val password_confirmation: String
)
