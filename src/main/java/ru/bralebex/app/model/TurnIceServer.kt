/*
 * Describes one ICE server: its URL list plus an optional username and credential.
 */
package ru.bralebex.app.model

data class TurnIceServer(
    val urls: List<String> = emptyList(),
    val username: String? = null,
    val credential: String? = null
)
