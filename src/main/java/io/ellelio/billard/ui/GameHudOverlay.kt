/*
 * Turns raw pointer input on the game HUD into shot controls: a camera pill that tells a tap from
 * a three-second hold, and drag handlers for shot power, spin and cue elevation. Each drag handler
 * runs detectDragGestures inside its PointerInputScope, turns finger positions into normalised
 * values and passes them on through callbacks. The power rail also writes its drag state into
 * Compose state holders that the caller shares. It resets that state on both end and cancel. The
 * spin and elevation handlers read their limits from SpinState on every event, so limit changes
 * apply mid-drag. GameHudOverlay joins them into the HUD drawn over the table while playing, with
 * the players, labels, buttons and chips the state carries.
 */
package io.ellelio.billard.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.ellelio.billard.bridge.GameState
import io.ellelio.billard.bridge.PlayerHud
import io.ellelio.billard.bridge.PotBall
import io.ellelio.billard.bridge.SpinState
import io.ellelio.billard.ui.theme.LocalBillardPalette
import kotlin.math.hypot
import kotlin.math.roundToInt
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

/**
 * The HUD while playing: pause, players, camera pill and tour on top, the labels below them, the
 * power rail with fine aim and replay on the left, spin pad and elevation on the right, and the
 * prompt with the action buttons and nominate chips at the bottom. Every control only calls back;
 * what it changes comes back with the engine's next state.
 */
@Composable
fun GameHudOverlay(
    state: GameState,
    onPause: () -> Unit,
    onCycleCamera: () -> Unit,
    onToggleStealthLens: () -> Unit,
    onToggleReplay: () -> Unit,
    onToggleFineAim: () -> Unit,
    onPowerBegin: () -> Unit,
    onPowerMove: (Float) -> Unit,
    onPowerRelease: (Boolean) -> Unit,
    onSetSpin: (Float, Float) -> Unit,
    onSetElevation: (Float) -> Unit,
    onResetSpin: () -> Unit,
    onAction: (String) -> Unit,
    onNominate: (Int) -> Unit,
    onTour: () -> Unit,
) {
    val p = LocalBillardPalette.current
    // Same rule as BillardApp: every language other than "en" gets German labels.
    val de = state.settings.lang != "en"
    val haptic = LocalHapticFeedback.current
    // The camera pill's hold timer runs here, beside the pointer events it waits for.
    val scope = rememberCoroutineScope()

    // The power rail's drag state lives here so the rail can draw it; the handler writes it. The
    // handler reads fine aim through this holder, so a change mid-drag is seen at once.
    val latestFineAim = rememberUpdatedState(state.fineAim)
    val dragging = remember { mutableStateOf(false) }
    val cancelZone = remember { mutableStateOf(false) }
    val localPower = remember { mutableFloatStateOf(0f) }
    val scrubScale = remember { mutableFloatStateOf(1f) }
    val lastHapticBucket = remember { mutableIntStateOf(0) }

    Column(
        Modifier.fillMaxSize().safeDrawingPadding().padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            HudButton("Pause", onPause)
            state.players.forEach { PlayerCard(it, Modifier.weight(1f)) }
            if (state.players.isEmpty()) Spacer(Modifier.weight(1f))
            // A tap cycles the camera, a three-second hold toggles the stealth lens. pointerInput
            // keeps its first block, which is fine here: the callbacks only reach the engine.
            Box(
                Modifier
                    .clip(RoundedCornerShape(13.dp))
                    .background(Color(0x66000000))
                    .border(1.dp, p.line, RoundedCornerShape(13.dp))
                    .semantics { contentDescription = if (de) "Kamera" else "Camera" }
                    .pointerInput(Unit) {
                        awaitEachGesture { cameraPillTapOrHold(scope, onCycleCamera, haptic, onToggleStealthLens) }
                    }
                    .padding(horizontal = 12.dp, vertical = 8.dp),
            ) {
                Text(state.camLabel, color = p.ink, fontSize = 13.sp, maxLines = 1)
            }
            HudButton("?", onTour, Modifier.semantics { contentDescription = if (de) "Steuerung" else "Controls" })
        }

        // Labels in one centred line; empty ones are left out.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
        ) {
            if (state.midLabel.isNotEmpty()) Text(state.midLabel, color = p.inkSoft, fontSize = 13.sp)
            state.shotClock?.let { clock ->
                // A clock in its warning phase is drawn in the foul colour and bold.
                Text(
                    "${clock.remaining} / ${clock.total}",
                    color = if (clock.warn) p.foul else p.ink,
                    fontSize = 13.sp,
                    fontWeight = if (clock.warn) FontWeight.Bold else FontWeight.Normal,
                )
            }
            if (state.lens.isNotEmpty()) Text(state.lens, color = p.inkMute, fontSize = 13.sp)
        }
        state.banner?.let { banner ->
            Text(
                banner.text,
                modifier = Modifier.align(Alignment.CenterHorizontally),
                color = when (banner.kind) {
                    "foul" -> p.foul
                    "good" -> p.good
                    else -> p.accent
                },
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
        }

        Row(Modifier.weight(1f).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The power rail: dragging down pulls the cue, out at the top cancels. The fill
            // follows the finger while dragging; the engine's power shows while it pulls.
            Box(
                Modifier
                    .width(44.dp)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(13.dp))
                    .background(Color(0x66000000))
                    .border(1.dp, if (cancelZone.value) p.foul else p.line, RoundedCornerShape(13.dp))
                    .semantics { contentDescription = if (de) "Stoßkraft" else "Power" }
                    .pointerInput(
                        Unit,
                        NativePowerRailHandler(
                            latestFineAim, onPowerBegin, dragging, cancelZone, localPower,
                            scrubScale, lastHapticBucket, haptic, onPowerRelease, onPowerMove,
                        ),
                    ),
            ) {
                val fill = if (dragging.value) localPower.floatValue else if (state.pulling) state.power else 0f
                Box(Modifier.fillMaxWidth().fillMaxHeight(fill.coerceIn(0f, 1f)).background(p.accent))
            }
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                HudButton(if (de) "Feinzielen" else "Fine aim", onToggleFineAim, marked = state.fineAim)
                if (state.canReplay) HudButton(if (de) "Wiederholung" else "Replay", onToggleReplay, marked = state.replaying)
                if (state.pulling) Text("${(state.power * 100).roundToInt()} %", color = p.ink, fontSize = 13.sp)
            }
            Spacer(Modifier.weight(1f))
            Column(
                Modifier.fillMaxHeight(),
                horizontalAlignment = Alignment.End,
                verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.Bottom),
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The slider shows the elevation from 5 at the bottom to 60 at the top. Each
                    // drag handler is keyed on the one limit it reads, so a new limit restarts it,
                    // while the engine's answers to a drag (new x, y or elevation) leave it running.
                    Box(
                        Modifier
                            .size(24.dp, 96.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(Color(0x66000000))
                            .border(1.dp, p.line, RoundedCornerShape(12.dp))
                            .semantics { contentDescription = if (de) "Neigung" else "Elevation" }
                            .pointerInput(state.spin.minElev, NativeElevationHandler(state.spin, onSetElevation)),
                    ) {
                        val level = ((state.spin.elev - 5f) / 55f).coerceIn(0f, 1f)
                        Box(Modifier.align(Alignment.BottomCenter).fillMaxWidth().fillMaxHeight(level).background(p.accentDeep))
                    }
                    // The spin pad: a cue ball with the contact point drawn at the state's x / y.
                    Box(
                        Modifier
                            .size(96.dp)
                            .clip(CircleShape)
                            .background(Color(0xFFF1ECE2))
                            .semantics { contentDescription = if (de) "Effet" else "Spin" }
                            .pointerInput(state.spin.maxSpin, NativeSpinPadHandler(state.spin, onSetSpin)),
                    ) {
                        Box(
                            Modifier
                                .align(Alignment.Center)
                                .offset((state.spin.x * 42f).dp, (-state.spin.y * 42f).dp)
                                .size(12.dp)
                                .clip(CircleShape)
                                .background(p.foul),
                        )
                    }
                }
                HudButton(if (de) "Effet zurücksetzen" else "Reset spin", onResetSpin)
            }
        }

        if (state.prompt.isNotEmpty()) {
            Text(state.prompt, modifier = Modifier.align(Alignment.CenterHorizontally), color = p.ink, fontSize = 14.sp)
        }
        FlowRow(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // One button for each action the engine allows now; each sends its own id.
            val actions = state.actions
            if (actions.undo) HudButton(if (de) "Rückgängig" else "Undo", { onAction("undo") })
            if (actions.rerack) HudButton(if (de) "Neu aufbauen" else "Re-rack", { onAction("rerack") })
            if (actions.replace) HudButton(if (de) "Zurücklegen" else "Replace", { onAction("replace") })
            if (actions.recall) HudButton(if (de) "Zurückholen" else "Recall", { onAction("recall") })
            state.nominate.forEach { chip ->
                Row(
                    Modifier
                        .clip(RoundedCornerShape(13.dp))
                        .background(if (chip.chosen) p.accent else Color(0x66000000))
                        .selectable(selected = chip.chosen) { onNominate(chip.id) }
                        .padding(horizontal = 10.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(Modifier.size(10.dp).clip(CircleShape).background(hexColor(chip.colorHex)))
                    Text(chip.label, color = if (chip.chosen) p.onAccent else p.ink, fontSize = 13.sp)
                }
            }
        }
    }
}

/** A small HUD button. With [marked] set it is a toggle, drawn filled while on. */
@Composable
private fun HudButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, marked: Boolean? = null) {
    val p = LocalBillardPalette.current
    val on = marked == true
    Box(
        modifier
            .clip(RoundedCornerShape(13.dp))
            .background(if (on) p.accent else Color(0x66000000))
            .border(1.dp, p.line, RoundedCornerShape(13.dp))
            .then(if (marked == null) Modifier.clickable(onClick = onClick) else Modifier.toggleable(value = marked, onValueChange = { onClick() }))
            .padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        Text(text, color = if (on) p.onAccent else p.ink, fontSize = 13.sp, maxLines = 1)
    }
}

/** One player's card: name and score, group, and the balls potted so far; the active player's
 *  card has the accent border. */
@Composable
private fun PlayerCard(player: PlayerHud, modifier: Modifier) {
    val p = LocalBillardPalette.current
    Column(
        modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0x66000000))
            .border(if (player.active) 2.dp else 1.dp, if (player.active) p.accent else p.line, RoundedCornerShape(12.dp))
            .padding(horizontal = 8.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                player.name,
                modifier = Modifier.weight(1f, fill = false),
                color = p.ink,
                fontSize = 13.sp,
                fontWeight = if (player.active) FontWeight.Bold else FontWeight.Normal,
                maxLines = 1,
            )
            Text(player.score, color = p.accent, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
        if (player.group.isNotEmpty()) Text(player.group, color = p.inkMute, fontSize = 11.sp)
        if (player.pots.isNotEmpty()) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(2.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                player.pots.forEach { PotBallDot(it) }
            }
        }
    }
}

/** A potted ball: its colour, with a white ground and a coloured band when striped, faded when
 *  dim. */
@Composable
private fun PotBallDot(ball: PotBall) {
    val color = hexColor(ball.colorHex)
    Box(
        Modifier
            .size(12.dp)
            .alpha(if (ball.dim) 0.35f else 1f)
            .clip(CircleShape)
            .background(if (ball.stripe) Color.White else color),
    ) {
        if (ball.stripe) Box(Modifier.align(Alignment.Center).fillMaxWidth().height(6.dp).background(color))
    }
}

/** The engine's colour text (for example "#f5c518") as a Color; one Android can't read is grey,
 *  so a bad value never takes the HUD down. */
private fun hexColor(hex: String): Color =
    runCatching { Color(android.graphics.Color.parseColor(hex)) }.getOrDefault(Color.Gray)
