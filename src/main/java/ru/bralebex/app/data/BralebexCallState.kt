package ru.bralebex.app.data

/** OUTGOING and RINGING wait for the other side, CONNECTING waits for media, ACTIVE is a connected call. */
enum class BralebexCallPhase { IDLE, OUTGOING, RINGING, CONNECTING, ACTIVE }

/**
 * The defaults describe no call: idle, microphone on, speaker off, front camera, 0 s.
 */
data class BralebexCallState(
    val phase: BralebexCallPhase = BralebexCallPhase.IDLE,
    val chatId: String? = null,
    val peerId: String? = null,
    val peerName: String = "",
    val peerPhotoUrl: String? = null,
    val videoCall: Boolean = false,
    val localVideoEnabled: Boolean = false,
    val microphoneEnabled: Boolean = true,
    val speakerEnabled: Boolean = false,
    val isFrontCamera: Boolean = true,
    val remoteVideoReady: Boolean = false,
    val durationSeconds: Int = 0,
)
