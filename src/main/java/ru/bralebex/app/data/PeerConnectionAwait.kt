/*
 * Wraps the WebRTC callback-based SDP calls as suspend functions, so a caller can write offer and
 * answer steps in sequence instead of nesting observers. Each wrapper starts the call on the
 * PeerConnection and suspends until the matching callback on its observer resumes it. The create
 * wrappers resume with the produced SessionDescription and the set wrappers with Unit. A failure
 * callback resumes with an IllegalStateException instead, so it surfaces as a throw at the await
 * site.
 */
package ru.bralebex.app.data

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * Only the returned description is produced here; to take effect it must still be applied through
 * setLocalDescriptionAwait.
 */
internal suspend fun PeerConnection.createOfferAwait(constraints: MediaConstraints): SessionDescription =
    suspendCancellableCoroutine { continuation -> createOffer(createObserver(continuation), constraints) }

internal suspend fun PeerConnection.createAnswerAwait(constraints: MediaConstraints): SessionDescription =
    suspendCancellableCoroutine { continuation -> createAnswer(createObserver(continuation), constraints) }

/**
 * Returns Unit once the engine reports success, so code after the call runs only after the
 * description has been applied.
 */
internal suspend fun PeerConnection.setLocalDescriptionAwait(description: SessionDescription) =
    suspendCancellableCoroutine { continuation -> setLocalDescription(setObserver(continuation), description) }

internal suspend fun PeerConnection.setRemoteDescriptionAwait(description: SessionDescription) =
    suspendCancellableCoroutine { continuation -> setRemoteDescription(setObserver(continuation), description) }

/** Resumes with the created description; a failure throws IllegalStateException with the engine's message. */
private fun createObserver(continuation: CancellableContinuation<SessionDescription>) = object : SdpObserver {
    override fun onCreateSuccess(description: SessionDescription) = continuation.resume(description)
    override fun onCreateFailure(error: String?) =
        continuation.resumeWithException(IllegalStateException(error ?: "Не удалось создать описание сеанса"))
    // This observer goes only to createOffer and createAnswer, so set callbacks are not expected
    // and are left without effect.
    override fun onSetSuccess() = Unit
    override fun onSetFailure(error: String?) = Unit
}

/** Resumes once the description is applied; a failure throws IllegalStateException with the engine's message. */
private fun setObserver(continuation: CancellableContinuation<Unit>) = object : SdpObserver {
    override fun onSetSuccess() = continuation.resume(Unit)
    override fun onSetFailure(error: String?) =
        continuation.resumeWithException(IllegalStateException(error ?: "Не удалось применить описание сеанса"))
    // This observer goes only to the set calls, so create callbacks are not expected and are left
    // without effect.
    override fun onCreateSuccess(description: SessionDescription) = Unit
    override fun onCreateFailure(error: String?) = Unit
}
