/*
 * Turns a horizontal drag into a reply gesture: the offset follows rightward movement, clamped to
 * 0..maxSwipePx, and releasing at or past replyThresholdPx calls onSwipeReply. The offset and the
 * crossed flag live in state owned by the caller, and both reset on drag end or cancel.
 */
package ru.bralebex.app.ui

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Обработчик жеста swipe-to-reply для SelectionMessageRow.
 *
 * Порог и haptic обрабатываются здесь.
 */
internal class SwipeToReplyHandler(
    private val replyThresholdPx: Float,
    private val onSwipeReply: () -> Unit,
    private val swipeOffset: MutableFloatState,
    private val replyThresholdCrossed: MutableState<Boolean>,
    private val maxSwipePx: Float,
    private val haptic: HapticFeedback,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectHorizontalDragGestures(
            onDragEnd = {
                if (swipeOffset.floatValue >= replyThresholdPx) {
                    onSwipeReply()
                }
                swipeOffset.floatValue = 0f
                replyThresholdCrossed.value = false
            },
            onDragCancel = {
                swipeOffset.floatValue = 0f
                replyThresholdCrossed.value = false
            },
            onHorizontalDrag = { change, dragAmount ->
                if (dragAmount > 0f || swipeOffset.floatValue > 0f) {
                    // Consumes rightward moves, or any move while the row is already shifted, so
                    // other handlers still receive leftward drags that start from rest.
                    change.consume()
                }
                swipeOffset.floatValue = (swipeOffset.floatValue + dragAmount).coerceIn(0f, maxSwipePx)
                val crossed = swipeOffset.floatValue >= replyThresholdPx
                if (crossed && !replyThresholdCrossed.value) {
                    // Vibrates only on the transition into the crossed state, not on every move
                    // beyond the threshold.
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                }
                replyThresholdCrossed.value = crossed
            },
        )
    }
}
