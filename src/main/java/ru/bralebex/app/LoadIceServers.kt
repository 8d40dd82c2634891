/*
 * Builds WebRTC ICE server entries from TURN credentials fetched through the API.
 */
package ru.bralebex.app

import org.webrtc.PeerConnection
import ru.bralebex.app.data.ApiFactory

internal suspend fun loadIceServers(factory: ApiFactory): List<PeerConnection.IceServer> =
    factory.api.turnCredentials().iceServers
        .mapNotNull {
            // Entries without any URL are skipped rather than built.
            if (it.urls.isEmpty()) return@mapNotNull null
            PeerConnection.IceServer.builder(it.urls).apply {
                // Null or blank usernames and credentials are left unset instead of being set
                // empty.
                it.username?.takeIf { username -> username.isNotBlank() }?.let { username -> setUsername(username) }
                it.credential?.takeIf { credential -> credential.isNotBlank() }?.let { credential -> setPassword(credential) }
            }.createIceServer()
        }
