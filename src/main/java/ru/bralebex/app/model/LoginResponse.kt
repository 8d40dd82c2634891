/*
 * Every field of the login reply is nullable and defaults to null, so callers must check each one.
 */
package ru.bralebex.app.model

data class LoginResponse(
    val token: String? = null,
    val access_token: String? = null,
    val refresh_token: String? = null,
    val expires_in: Int? = null,
    val session_id: String? = null,
    val user: User? = null
)
