/*
 * Loops over events while a launched hold block runs, and both share the heldFired and slidOut
 * flags. When the loop ends, onTap runs only if neither flag was set.
 */
package io.ellelio.billard.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Erkennt kurze Taps und Langdrücke desselben Pointers: Nach [holdMs] wird [onHold] ausgelöst,
 * beim Loslassen davor [onTap], sofern der Pointer das Element nicht verlassen hat und nicht
 * konsumiert wurde.
 */
internal suspend fun AwaitPointerEventScope.tapOrHoldBody(
    scope: CoroutineScope,
    onTap: () -> Unit,
    holdMs: Long,
    haptic: HapticFeedback,
    onHold: () -> Unit,
) {
    val down = awaitFirstDown()
    var slidOut = false
    var heldFired = false
    // heldFired is set before haptic and onHold, so a release after that skips onTap.
    val holdJob = scope.launch {
        delay(holdMs)
        heldFired = true
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        onHold()
    }
    while (true) {
        val event = awaitPointerEvent()
        val change =
            event.changes.firstOrNull { it.id == down.id }
        if (change == null || !change.pressed) {
            holdJob.cancel()
            if (!heldFired && !slidOut) {
                onTap()
            }
            break
        }
        val x = change.position.x
        val y = change.position.y
        val out =
            x < 0f || y < 0f || x > size.width.toFloat() ||
                y > size.height.toFloat() || change.isConsumed
        if (out) {
            // slidOut stays set for the rest of the loop, so the later release never calls onTap.
            slidOut = true
            holdJob.cancel()
        }
    }
}
