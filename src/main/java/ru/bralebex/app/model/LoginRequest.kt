/*
 * Pairs a login with a password; neither has a default, so both must be supplied.
 */
package ru.bralebex.app.model

data class LoginRequest(
    val login: String,
    val password: String
)
