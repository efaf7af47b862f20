/*
 * Turns raw pointer input on the game HUD into shot controls: a camera pill that tells a tap from
 * a three-second hold, and drag handlers for shot power, spin and cue elevation. Each drag handler
 * runs detectDragGestures inside its PointerInputScope, turns finger positions into normalised
 * values and passes them on through callbacks. The power rail also writes its drag state into
 * Compose state holders that the caller shares. It resets that state on both end and cancel. The
 * spin and elevation handlers read their limits from SpinState on every event, so limit changes
 * apply mid-drag.
 */
package io.ellelio.billard.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import io.ellelio.billard.bridge.SpinState
import kotlin.math.hypot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Wait for the camera pill's press, then either fire [onTap] on release or, if the finger is
 *  still held after three seconds, fire [onHold3s]. */
private suspend fun AwaitPointerEventScope.cameraPillTapOrHold(
    scope: CoroutineScope,
    onTap: () -> Unit,
    haptic: HapticFeedback,
    onHold3s: () -> Unit,
) {
    // requireUnconsumed = false lets the pill react even when another handler has already consumed
    // the press.
    awaitFirstDown(requireUnconsumed = false)
    var held = false
    // The timer runs in the outer scope, so it counts concurrently while this function waits for
    // pointer events below; only that coroutine sets held.
    val holdJob = scope.launch {
        delay(3_000L)
        held = true
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        onHold3s()
    }

    // The loop ends only when an event has no pressed pointer left, meaning every finger has
    // lifted.
    do {
        val event = awaitPointerEvent()
    } while (event.changes.any { it.pressed })

    // The timer is cancelled before held is checked, so a release under three seconds gives a tap,
    // and a release after the hold fired gives no tap.
    holdJob.cancel()
    if (!held) {
        onTap()
    }
}


/** Drag handler of the power rail: dragging along the rail sets the power, sliding sideways away
 *  from the start point makes the steps finer, and moving above the rail cancels the shot. */
private class NativePowerRailHandler(
    private val latestFineAim: State<Boolean>,
    private val onBegin: () -> Unit,
    private val dragging: MutableState<Boolean>,
    private val cancelZone: MutableState<Boolean>,
    private val localPower: MutableFloatState,
    private val scrubScale: MutableFloatState,
    private val lastHapticBucket: MutableState<Int>,
    private val haptic: HapticFeedback,
    private val onRelease: (Boolean) -> Unit,
    private val onMove: (Float) -> Unit,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // Pixel thresholds come from 36 and 96 density-independent units; anchorX holds the x
        // where the drag began.
        val coarseSpan = 36f * density
        val fineSpan = 96f * density
        var anchorX = 0f
        detectDragGestures(
            onDragStart = { down ->
                dragging.value = true
                cancelZone.value = false
                localPower.floatValue = 0f
                anchorX = down.x
                scrubScale.floatValue = if (latestFineAim.value) 0.25f else 1f
                lastHapticBucket.value = 0
                onBegin()
            },
            onDragEnd = {
                val cancelled = cancelZone.value || localPower.floatValue < 0.03f
                dragging.value = false
                cancelZone.value = false
                localPower.floatValue = 0f
                scrubScale.floatValue = 1f
                if (!cancelled) haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                onRelease(cancelled)
            },
            onDragCancel = {
                dragging.value = false
                cancelZone.value = false
                localPower.floatValue = 0f
                scrubScale.floatValue = 1f
                onRelease(true)
            },
            onDrag = { change, dragAmount ->
                val position = change.position
                change.consume()
                val height = size.height.toFloat().coerceAtLeast(1f)

                // The farther the finger slides sideways from where the drag began, the finer the steps.
                val slide = position.x - anchorX
                val targetScale = if (slide >= fineSpan) {
                    // A slide of at least 96 units to the right gives the finest scale; a leftward
                    // slide counts as less than coarseSpan.
                    0.1f
                } else if (slide < coarseSpan && !latestFineAim.value) {
                    1f
                } else {
                    // Fine aim forces at least this scale, as does a slide between the two spans.
                    // With density 2, a slide of 80 px is 40 units and lands here.
                    0.25f
                }
                if (targetScale != scrubScale.floatValue) {
                    // A haptic tick fires only when the scale actually changes, not on every move
                    // event.
                    scrubScale.floatValue = targetScale
                    haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                }

                cancelZone.value = position.y < -18f
                if (cancelZone.value) {
                    // The finger is more than 18 px above the rail's top edge. Power is zeroed, so
                    // moving back down restarts from 0. Releasing here makes onDragEnd report a
                    // cancel.
                    localPower.floatValue = 0f
                    onMove(0f)
                    return@detectDragGestures
                }

                val power = (dragAmount.y / height * targetScale + localPower.floatValue).coerceIn(0f, 1f)
                localPower.floatValue = power

                val bucket = (10f * power).toInt()
                if (bucket != lastHapticBucket.value && bucket > 0) {
                    // Buckets are tenths of power, so a tick fires each time a new tenth above
                    // zero is reached. For example, 0.37 gives bucket 3. Power itself grows by
                    // dragging down: on a 400 px rail, 40 px at scale 1 adds 0.1, while at scale
                    // 0.1 it adds only 0.01.
                    lastHapticBucket.value = bucket
                    haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                }
                onMove(power)
            },
        )
    }
}

/** Drag handler of the spin pad: the touch point relative to the pad's centre becomes the spin,
 *  each axis in -1..1 and its length limited to the state's maximum spin. */
private class NativeSpinPadHandler(
    private val spin: SpinState,
    private val onSetSpin: (Float, Float) -> Unit,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // x is measured from the centre and y is inverted so that up is positive. Both axes are
        // divided by half the width.
        detectDragGestures(
            onDragStart = { down ->
                val half = size.width / 2f
                val x = ((down.x - half) / half).coerceIn(-1f, 1f)
                val y = ((half - down.y) / half).coerceIn(-1f, 1f)
                var scale = 1f
                val length = hypot(x, y)
                if (length > spin.maxSpin && length > 0f) {
                    // If the vector is longer than maxSpin, it is scaled back onto that radius. On
                    // a 200 px pad, a touch at (150, 50) gives (0.5, 0.5) with length 0.707; with
                    // maxSpin 0.5, this becomes about (0.354, 0.354). The length > 0 check keeps
                    // the division away from zero.
                    scale = spin.maxSpin / length
                }
                onSetSpin(x * scale, y * scale)
            },
            onDrag = { change, _ ->
                change.consume()
                val position = change.position
                val half = size.width / 2f
                val x = ((position.x - half) / half).coerceIn(-1f, 1f)
                val y = ((half - position.y) / half).coerceIn(-1f, 1f)
                var scale = 1f
                val length = hypot(x, y)
                if (length > spin.maxSpin && length > 0f) {
                    scale = spin.maxSpin / length
                }
                onSetSpin(x * scale, y * scale)
            },
        )
    }
}

/** Drag handler of the elevation slider: the touch height maps to an elevation from 5 (bottom)
 *  to 60 (top), never below the state's minimum elevation. */
private class NativeElevationHandler(
    private val spin: SpinState,
    private val onSetElev: (Float) -> Unit,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // The height fraction from the bottom, times 55 plus 5, gives the elevation. A touch at y
        // 150 on a 300 px slider gives 0.5, which becomes 32.5, then is raised to minElev if
        // lower.
        detectDragGestures(
            onDragStart = { down ->
                val elev = (1f - down.y / size.height).coerceIn(0f, 1f) * 55f + 5f
                onSetElev(elev.coerceAtLeast(spin.minElev))
            },
            onDrag = { change, _ ->
                change.consume()
                val elev = (1f - change.position.y / size.height).coerceIn(0f, 1f) * 55f + 5f
                onSetElev(elev.coerceAtLeast(spin.minElev))
            },
        )
    }
}
