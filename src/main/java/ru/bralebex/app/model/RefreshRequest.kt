/*
 * Holds one refresh token, which has no default and so must be supplied.
 */
package ru.bralebex.app.model

data class RefreshRequest(
    val refresh_token: String
)
