/*
 * Wraps a list of TurnIceServer entries, empty when none are given.
 */
package ru.bralebex.app.model

data class TurnCredentialsResponse(
    val iceServers: List<TurnIceServer> = emptyList()
)
