package ru.bralebex.app.data

import kotlinx.coroutines.delay
import org.json.JSONObject

// Ends a call that was not answered within delayMs and marks it as missed.
internal suspend fun BralebexCallManager.startTimeout(delayMs: Long) {
    delay(delayMs)
    // A zero callStartedAt means the call never connected; only the caller signals the peer, and
    // both sides record it as missed.
    if (isActive() && callStartedAt == 0L) {
        if (outgoing) {
            sendSignal(JSONObject().put("type", "call_end").put("target_user_id", peerId).put("call_id", callId))
        }
        lastDirectionStatus = "missed"
        cleanup(BralebexCallPhase.IDLE)
    }
}
