/*
 * Shows a walkthrough of the game's controls for touch or controller play. It also records in
 * shared preferences that the walkthrough has been seen. The dialog keeps a device choice and a
 * step index as Compose state. Each change of either loads a looping, muted clip from the app
 * assets into one ExoPlayer and picks the matching title and text from words. The player is
 * created once per context, shown through a PlayerView bridged with AndroidView, and released when
 * the dialog leaves composition. tourSeen reads the flag that markTourSeen sets when the dialog
 * first composes.
 */
package io.ellelio.billard.ui

import android.content.Context
import android.net.Uri
import android.view.ViewGroup

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

import io.ellelio.billard.ui.theme.LocalBillardPalette

/**
 * Preference file name shared by tourSeen and markTourSeen. Both read and write it in private
 * mode, so the flag written by one is the flag read by the other.
 */
private const val PREFS = "billard"
/**
 * Boolean key in that file. An absent key reads as false, so a fresh install counts as not having
 * seen the tour.
 */
private const val TOUR_SEEN = "tour_seen"

/** Device picks offered in the tour. */
private val DEVICES = listOf("touch", "pad")

/** The tour steps in teaching order. Each entry names both its
 *  video asset (`game/help/<device>-<step>.mp4`) and its copy. */
private val STEPS = listOf("aim", "strike", "spin", "camera", "place")

/** Has the player been through the guided tour? */
internal fun tourSeen(context: Context): Boolean =
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        .getBoolean(TOUR_SEEN, false)

/**
 * Writes true under TOUR_SEEN. apply() stores the value asynchronously, so the call returns before
 * the disk write and reports no failure. Nothing in this code ever sets the flag back to false.
 */
internal fun markTourSeen(context: Context) {
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        .edit().putBoolean(TOUR_SEEN, true).apply()
}

/**
 * Controls walkthrough: one looping clip and a short text per step,
 * for touch or controller.
 */
@Composable
fun ControlsTourDialog(
    german: Boolean,
    initialDevice: String = "touch",
    onDismiss: () -> Unit,
) {
    // Theme palette supplying the panel, line, ink and accent colours used throughout the card.
    val p = LocalBillardPalette.current
    // The Android context for preferences and for building the player; it is also the key that
    // decides when a new player is made.
    val context = LocalContext.current

    // An initialDevice not listed in DEVICES falls back to "touch", so the asset path built below
    // only ever uses a name from DEVICES. remember has no key, so a later change of initialDevice
    // is ignored once the dialog is showing.
    var device by remember {
        mutableStateOf(if (initialDevice in DEVICES) initialDevice else "touch")
    }
    // Index into STEPS. It stays within 0..STEPS.lastIndex because Back, Next and the dots each
    // keep it in range. It is reset to 0 whenever the device changes.
    var stepIndex by remember { mutableIntStateOf(0) }

    // Opening the tour marks it as seen.
    LaunchedEffect(Unit) { markTourSeen(context) }

    // Keyed on context, so one player survives recompositions. REPEAT_MODE_ONE loops the current
    // clip and volume 0 keeps it silent. playWhenReady makes playback begin as soon as a prepared
    // item is ready.
    val player = remember(context) {
        ExoPlayer.Builder(context).build().apply {
            repeatMode = Player.REPEAT_MODE_ONE
            volume = 0f
            playWhenReady = true
        }
    }
    // Releases the player when the dialog leaves composition, or when a new context replaces it,
    // so its decoder and resources are not kept after the tour closes.
    DisposableEffect(player) { onDispose { player.release() } }

    // Read from state, so a change of stepIndex recomposes with the new step name; for example,
    // index 2 gives "spin".
    val step = STEPS[stepIndex]
    LaunchedEffect(device, stepIndex) {
        player.setMediaItem(
            MediaItem.fromUri(Uri.parse("asset:///game/help/$device-${STEPS[stepIndex]}.mp4")),
        )
        player.prepare()
        player.playWhenReady = true
    }

    // Copy for the current device and step, rebuilt on each recomposition; words only allocates a
    // small holder object.
    val words = words(german, device, step)

    // Dimmed backdrop filling the screen; a tap on it closes the tour through onDismiss.
    // safeDrawingPadding keeps the card clear of system bars and cutouts before the extra 14 dp
    // margin.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color(0xB3040608))
            .clickable(onClick = onDismiss)
            .safeDrawingPadding()
            .padding(14.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Card at most 520 dp wide; on narrower screens it fills the width left after the backdrop
        // padding.
        Surface(
            modifier = Modifier
                .widthIn(max = 520.dp)
                .fillMaxWidth()
                .clickable(enabled = false, onClick = {}),
            shape = RoundedCornerShape(24.dp),
            color = p.panelElevated,
            shadowElevation = 20.dp,
            border = BorderStroke(1.dp, p.lineAccent),
        ) {
            // Scrolls vertically so every part of the card can still be reached when the screen is
            // too short to show it all, for example in landscape.
            Column(
                Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    if (german) "So spielst du" else "How to play",
                    fontSize = 24.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = FontFamily.Serif,
                    color = p.ink,
                )
                // Picking a device also returns to the first step, so the new device's clip and
                // text start at "aim" rather than mid-tour.
                SegmentedRow(
                    listOf(
                        "touch" to "Touch",
                        "pad" to "Controller",
                    ),
                    selected = device,
                    onSelect = {
                        device = it
                        stepIndex = 0
                    },
                )
                // Video frame whose shape follows the device. aspectRatio takes width over height,
                // so the touch value below 1 makes a frame taller than wide, capped at 340 dp
                // high. For pad, 1.6 gives a wide frame, for example 480 by 300 dp.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(16.dp))
                        .background(Color(0xFF050505))
                        .border(1.dp, p.lineAccent, RoundedCornerShape(16.dp))
                        .then(
                            if (device == "touch") Modifier.heightIn(max = 340.dp).aspectRatio(0.51282054f)
                            else Modifier.aspectRatio(1.6f),
                        ),
                ) {
                    // Bridges the media3 PlayerView into Compose. factory runs once, so the player
                    // bound here stays attached while device and step only swap media items on it.
                    AndroidView(
                        factory = { ctx ->
                            PlayerView(ctx).apply {
                                layoutParams = ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                )
                                // No transport controls are shown; the clip just loops.
                                useController = false
                                // Scales the video to fit entirely inside the frame, leaving bars
                                // instead of cropping when the clip's shape differs from the
                                // frame's.
                                resizeMode =
                                    AspectRatioFrameLayout.RESIZE_MODE_FIT
                                // Same colour as the frame background, so the area looks unchanged
                                // before the first video frame is drawn.
                                setShutterBackgroundColor(0xFF050505.toInt())
                                // The left side is the view's own property through this, and the
                                // right side is the remembered ExoPlayer. Inside apply, a local
                                // name takes precedence over the receiver's member.
                                this.player = player
                            }
                        },
                        modifier = Modifier.fillMaxSize(),
                    )
                }
                // The counter is one-based: stepIndex 0 reads STEP 1 OF 5, and the last step reads
                // STEP 5 OF 5.
                Text(
                    if (german)
                        "SCHRITT ${stepIndex + 1} VON ${STEPS.size}"
                    else
                        "STEP ${stepIndex + 1} OF ${STEPS.size}",
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = p.inkMute,
                    letterSpacing = 1.6.sp,
                )
                // Step title from words, drawn in the accent colour to set it apart from the body
                // text.
                Text(
                    words.title,
                    fontSize = 21.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = FontFamily.Serif,
                    color = p.accent,
                )
                Text(
                    words.text,
                    fontSize = 15.5.sp,
                    color = p.ink,
                    textAlign = TextAlign.Center,
                    lineHeight = 22.sp,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // One dot per step. Each tap area is 30 dp while the drawn dot is 12 dp for
                    // the current step and 9 dp for the others. A tap jumps straight to that step,
                    // which also triggers the clip reload above.
                    STEPS.forEachIndexed { index, _ ->
                        Box(
                            Modifier
                                .size(30.dp)
                                .clip(CircleShape)
                                .clickable { stepIndex = index },
                            contentAlignment = Alignment.Center,
                        ) {
                            Box(
                                Modifier
                                    .size(
                                        if (index == stepIndex) 12.dp else 9.dp,
                                    )
                                    .clip(CircleShape)
                                    .background(
                                        if (index == stepIndex) p.accent
                                        else Color(0x40F1ECE2),
                                    ),
                            )
                        }
                    }
                }
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Back is disabled on the first step, and the guard in onClick repeats that
                    // check so stepIndex never drops below 0.
                    OutlinedButton(
                        onClick = {
                            if (stepIndex > 0) stepIndex -= 1
                        },
                        enabled = stepIndex > 0,
                        modifier = Modifier
                            .weight(1f)
                            .height(48.dp),
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = p.ink,
                        ),
                        border = BorderStroke(1.dp, p.line),
                    ) {
                        Text(
                            if (german) "Zurück" else "Back",
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                    // Next advances until the last step. On the last step the same button closes
                    // the tour through onDismiss instead.
                    Button(
                        onClick = {
                            if (stepIndex < STEPS.lastIndex) stepIndex += 1
                            else onDismiss()
                        },
                        modifier = Modifier
                            .weight(1f)
                            .height(48.dp),
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = p.accent,
                            contentColor = p.onAccent,
                        ),
                    ) {
                        // The label uses the same test as onClick, so the text always matches what
                        // the press will do: advance on steps 1 to 4, close on step 5.
                        Text(
                            if (stepIndex < STEPS.lastIndex) {
                                if (german) "Weiter" else "Next"
                            } else if (german) "Los geht’s" else "Let’s play",
                            fontSize = 15.5.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Title and body copy for one tour step, in the chosen language.
 */
private class StepWords(val title: String, val text: String)

/**
 * Chooses copy by device first, then by step. Any device other than "pad" gets the touch texts.
 * Any step name not matched falls to else, which holds the ball-placement copy, and that is how
 * "place" is reached.
 */
private fun words(german: Boolean, device: String, step: String): StepWords =
    if (device == "pad") {
        /**
         * Controller texts name each button twice, with the second name in brackets, so one text
         * covers both naming schemes.
         */
        when (step) {
            "aim" -> StepWords(
                if (german) "Zielen" else "Aim",
                if (german)
                    "Den linken Stick nach links oder rechts dr\u00fccken. LB (L1) gedr\u00fcckt halten zielt ganz fein."
                else
                    "Push the left stick left or right. Hold LB (L1) for fine aiming."
            )
            "strike" -> StepWords(
                if (german) "Sto\u00dfen" else "Strike",
                if (german)
                    "Den rechten Stick nach unten ziehen stellt die Kraft ein. Dann A (\u2715) kurz dr\u00fccken, und die Kugel rollt."
                else
                    "Pull the right stick down to set the power. Then tap A (\u2715) and the ball rolls."
            )
            "spin" -> StepWords(
                if (german) "Effet und Neigung" else "Spin and cue angle",
                if (german)
                    "RB (R1) halten und den rechten Stick bewegen: Effet. RT/LT (R2/L2) heben und senken den Queue, B (\u25CB) stellt zur\u00fcck."
                else
                    "Hold RB (R1) and move the right stick: spin. RT/LT (R2/L2) raise and lower the cue, B (\u25CB) resets."
            )
            "camera" -> StepWords(
                if (german) "Kamera und Zoom" else "Camera and zoom",
                if (german)
                    "Back (Share) wechselt die Kamera, das Steuerkreuz \u2191 \u2193 zoomt. Menu (Options) \u00F6ffnet das Men\u00FC."
                else
                    "Back (Share) changes the camera, the D-pad \u2191 \u2193 zooms. Menu (Options) opens the menu."
            )
            else -> StepWords(
                if (german) "Kugel setzen" else "Place the ball",
                if (german)
                    "Nach einem Foul schiebst du die wei\u00DFe Kugel mit dem linken Stick und legst sie mit A (\u2715) hin. Taschen w\u00E4hlst du mit dem Steuerkreuz und A (\u2715)."
                else
                    "After a foul, move the white ball with the left stick and put it down with A (\u2715). Choose pockets with the D-pad and A (\u2715)."
            )
        }
    } else {
        // Touch texts, used for "touch" and for any other device value that reaches this function.
        when (step) {
            "aim" -> StepWords(
                if (german) "Zielen" else "Aim",
                if (german)
                    "Mit dem Finger \u00FCber den Tisch wischen. Die wei\u00DFe Linie zeigt, wohin die Kugel rollt. Mit dem Fadenkreuz links (oder zwei Fingern) zielst du ganz fein."
                else
                    "Swipe across the table with one finger. The white line shows where the ball will go. Tap the crosshair on the left (or use two fingers) for fine aiming."
            )
            "strike" -> StepWords(
                if (german) "Sto\u00DFen" else "Strike",
                if (german)
                    "Den Regler am linken Rand mit dem Finger nach unten ziehen \u2013 je weiter, desto fester. Beim Ziehen nach rechts wischen stellt die Kraft ganz fein ein. Nach oben herausziehen bricht ab."
                else
                    "Pull the slider on the left edge down \u2013 the further, the harder. Slide your thumb to the right while pulling for fine power control. Drag out at the top to cancel."
            )
            "spin" -> StepWords(
                if (german) "Effet und Neigung" else "Spin and cue angle",
                if (german)
                    "Unten rechts die kleine wei\u00DFe Kugel antippen und den roten Punkt verschieben. Der Schieber daneben hebt den Queue an. Musst du am Anfang nicht benutzen."
                else
                    "Tap the small white ball at the bottom right and move the red dot. The slider next to it raises the cue. You don\u2019t need this at first."
            )
            "camera" -> StepWords(
                if (german) "Kamera und Zoom" else "Camera and zoom",
                if (german)
                    "Oben rechts die Kamera antippen, um die Ansicht zu wechseln. Zwei Finger auseinanderziehen zum Vergr\u00F6\u00DFern, zusammenschieben zum Verkleinern."
                else
                    "Tap the camera at the top right to change the view. Spread two fingers to zoom in, pinch to zoom out."
            )
            else -> StepWords(
                if (german) "Kugel setzen" else "Place the ball",
                if (german)
                    "Nach einem Foul darfst du die wei\u00DFe Kugel hinlegen: antippen oder mit dem Finger dorthin ziehen. Beim 8-Ball tippst du am Ende die Tasche f\u00FCr die Acht an."
                else
                    "After a foul you may put the white ball down: tap or drag it where you want it. In 8-ball you tap the pocket for the eight."
            )
        }
    }
