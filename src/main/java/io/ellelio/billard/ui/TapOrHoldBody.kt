/*
 * Loops over events while a launched hold block runs, and both share the heldFired and slowOut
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
    var slowOut = false
    var heldFired = false
    // heldFired is set before haptic and onHold, so a release after that skips onTap.
    val watch = scope.launch {
        delay(holdMs)
        heldFired = true
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        onHold()
    }
    while (true) {
        val ev = awaitPointerEvent()
        val ch =
            ev.changes.firstOrNull { it.id == down.id }
        if (ch == null || !ch.pressed) {
            watch.cancel()
            if (!heldFired && !slowOut) {
                onTap()
            }
            break
        }
        val x = ch.position.x
        val y = ch.position.y
        val out =
            x < 0f || y < 0f || x > size.width.toFloat() ||
                y > size.height.toFloat() || ch.isConsumed
        if (out) {
            // slowOut stays set for the rest of the loop, so the later release never calls onTap.
            slowOut = true
            watch.cancel()
        }
    }
}
