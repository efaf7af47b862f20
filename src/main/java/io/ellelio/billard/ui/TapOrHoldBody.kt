/*
 * Loops over events while a launched hold block runs, and both share the heldFired and slowOut
 * flags. When the loop ends, onTap runs only if neither flag was set.
 */
package io.ellelio.billard.ui

import unnamed.id
import unnamed.ii0
import unnamed.kf
import unnamed.pd0
import unnamed.po0
import unnamed.y22
import unnamed.z32
import unnamed.zd1
import unnamed.zu

/**
 * Erkennt kurze Taps und Langdrücke desselben Pointers: Nach [holdMs] wird [onHold] ausgelöst,
 * beim Loslassen davor [onTap], sofern der Pointer das Element nicht verlassen hat und nicht
 * konsumiert wurde.
 */
internal suspend fun kf.tapOrHoldBody(
    scope: zu,
    onTap: pd0,
    holdMs: Long,
    haptic: ii0,
    onHold: pd0,
) {
    val down = z32.b(this, 2)
    var slowOut = false
    var heldFired = false
    // heldFired is set before haptic and onHold, so a release after that skips onTap.
    val watch = id.K(scope, null, {
        po0.i(holdMs)
        heldFired = true
        (haptic as zd1).a(0)
        onHold.b()
    }, 3)
    while (true) {
        val ev = kf.H(this)
        val ch =
            ev.a.firstOrNull { it.a == down.a }
        if (ch == null || !ch.d) {
            watch.b(null)
            if (!heldFired && !slowOut) {
                onTap.b()
            }
            break
        }
        // Die Position ist als Float-Paar gepackt: x in den oberen, y in den unteren 32 Bit.
        val p = ch.c
        val x = Float.fromBits((p shr 32).toInt())
        val y = Float.fromBits((p and 0xffffffffL).toInt())
        val w = (this as y22).m.G
        // w packs width in the high bits and height in the low bits as ints, so with width 200, x
        // = 250 counts as out.
        val out =
            x < 0f || y < 0f || x > (w shr 32).toInt().toFloat() ||
                y > (w and 0xffffffffL).toInt().toFloat() || ch.c()
        if (out) {
            // slowOut stays set for the rest of the loop, so the later release never calls onTap.
            slowOut = true
            watch.b(null)
        }
    }
}
