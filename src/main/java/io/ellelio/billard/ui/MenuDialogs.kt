/*
 * The menu's dialogs: settings, stealth settings, the guide and about. Each draws the game dialogs'
 * dimmed backdrop and card through GameDialogCard; a tap on the backdrop closes it through onDismiss.
 * Settings and stealth settings keep their choices as local state, seeded from the engine's state,
 * and hand them over only when Apply is pressed, which also closes the dialog. The stealth settings
 * preview the chosen mode with a looping, muted clip, played as the tour plays its clips.
 */
package io.ellelio.billard.ui

import android.net.Uri
import android.view.ViewGroup

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

import io.ellelio.billard.BuildConfig
import io.ellelio.billard.R
import io.ellelio.billard.bridge.GameSettingsState
import io.ellelio.billard.bridge.StealthState
import io.ellelio.billard.ui.theme.LocalBillardPalette

/** The bottom row: an outlined button on the left and the accent button on the right. */
@Composable
private fun DialogButtons(secondaryText: String, onSecondary: () -> Unit, primaryText: String, onPrimary: () -> Unit) {
    // Each DialogButton gets weight(1f) in place of its default fillMaxWidth, so the two buttons
    // split whatever width is left after the 8 dp gap into equal halves.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        DialogButton(secondaryText, primary = false, modifier = Modifier.weight(1f), onClick = onSecondary)
        DialogButton(primaryText, primary = true, modifier = Modifier.weight(1f), onClick = onPrimary)
    }
}

/**
 * Edits the settings screen's part of [settings]. Apply hands all six under the keys that
 * parseGameState reads back; the labels follow the language chosen here.
 */
@Composable
fun SettingsDialog(
    settings: GameSettingsState,
    onApply: (Map<String, Any>) -> Unit,
    onDismiss: () -> Unit,
) {
    // The palette from the enclosing BillardTheme colours the slider below; the labels and buttons
    // read it themselves.
    val p = LocalBillardPalette.current
    // The six local copies are seeded from settings only on first composition: remember has no
    // key, so a new settings object arriving while the dialog shows does not reset edits already
    // made here.
    var lang by remember { mutableStateOf(settings.lang) }
    var guides by remember { mutableStateOf(settings.guides) }
    var sound by remember { mutableStateOf(settings.sound) }
    var ambience by remember { mutableStateOf(settings.ambience) }
    // Volume is held as a float state because the Slider edits a Float; the Slider's default range
    // is 0 to 1, so the stored value stays in that range.
    var volume by remember { mutableFloatStateOf(settings.volume) }
    var quality by remember { mutableStateOf(settings.quality) }
    // As everywhere, any language but "en" gets German labels.
    val de = lang != "en"
    // Sound and ambience are Booleans, but the rows work on string keys, so each is shown as "on"
    // or "off" and turned back into a Boolean by comparing the chosen key with "on".
    val onOff = listOf("on" to (if (de) "An" else "On"), "off" to (if (de) "Aus" else "Off"))

    // Passing onDismiss makes a backdrop tap close the dialog without applying, just like Cancel;
    // Alignment.Start left-aligns the labels and rows instead of the card's centred default.
    GameDialogCard(if (de) "Einstellungen" else "Settings", onDismiss, Alignment.Start) {
        DialogLabel(if (de) "SPRACHE" else "LANGUAGE")
        // Choosing a language changes lang, which recomputes de, so every label in this dialog
        // switches language at once, before Apply.
        SegmentedRow(listOf("de" to "Deutsch", "en" to "English"), lang) { lang = it }
        DialogLabel(if (de) "ZIELHILFE" else "AIM GUIDE")
        SegmentedRow(listOf("off" to (if (de) "Aus" else "Off"), "line" to (if (de) "Linie" else "Line"), "ghost" to (if (de) "Geisterkugel" else "Ghost ball")), guides) { guides = it }
        DialogLabel(if (de) "TON" else "SOUND")
        SegmentedRow(onOff, if (sound) "on" else "off") { sound = it == "on" }
        DialogLabel(if (de) "ATMOSPHÄRE" else "AMBIENCE")
        SegmentedRow(onOff, if (ambience) "on" else "off") { ambience = it == "on" }
        // The label shows the volume as a whole percent; toInt truncates, so 0.675 reads "67 %"
        // and 1.0 reads "100 %".
        DialogLabel((if (de) "LAUTSTÄRKE " else "VOLUME ") + "${(volume * 100).toInt()} %")
        Slider(
            value = volume,
            onValueChange = { volume = it },
            colors = SliderDefaults.colors(thumbColor = p.accent, activeTrackColor = p.accent, inactiveTrackColor = p.line),
        )
        DialogLabel(if (de) "GRAFIK" else "GRAPHICS")
        SegmentedRow(listOf("auto" to "Auto", "low" to (if (de) "Niedrig" else "Low"), "high" to (if (de) "Hoch" else "High")), quality) { quality = it }
        // Cancel goes on the left as the outlined button and Apply on the right as the filled one.
        DialogButtons(
            if (de) "Abbrechen" else "Cancel", onDismiss,
            if (de) "Übernehmen" else "Apply",
        ) {
            // The values keep their own types, with lang, guides and quality as String, sound and
            // ambience as Boolean and volume as Float, which is why the map is typed Map<String,
            // Any>.
            onApply(mapOf("lang" to lang, "guides" to guides, "sound" to sound, "ambience" to ambience, "volume" to volume, "quality" to quality))
            // Apply is the only path that calls onApply, and it does so before closing; Cancel and
            // a backdrop tap drop every edit.
            onDismiss()
        }
    }
}

/**
 * Chooses the vision aid's mode and strength, previewing the chosen mode with its clip
 * `game/help/stealth-<mode>.mp4`. Apply hands both to [onApply].
 */
@Composable
fun StealthSettingsDialog(
    de: Boolean,
    stealth: StealthState,
    onApply: (mode: String, strength: String) -> Unit,
    onDismiss: () -> Unit,
) {
    val p = LocalBillardPalette.current
    val context = LocalContext.current
    // Like the settings, mode and strength are seeded once and edited locally until Apply.
    var mode by remember { mutableStateOf(stealth.mode) }
    var strength by remember { mutableStateOf(stealth.strength) }

    // One looping, muted player per context, released with the dialog.
    val player = remember(context) {
        ExoPlayer.Builder(context).build().apply {
            repeatMode = Player.REPEAT_MODE_ONE
            volume = 0f
            // With playWhenReady set, the clip starts as soon as prepare has loaded it.
            playWhenReady = true
        }
    }
    // The effect is keyed on player, so if a new context yields a new player, the old effect is
    // disposed and a new one is made for the new player.
    DisposableEffect(player) { StealthSettingsDisposable(player) }
    // Keyed on mode, this reruns on each mode change, so picking "pocket" swaps in
    // stealth-pocket.mp4; the first run loads the seeded mode, and changing strength reloads
    // nothing.
    LaunchedEffect(mode) {
        // setMediaItem replaces the current clip, and prepare must follow before the player can
        // load and play it.
        player.setMediaItem(MediaItem.fromUri(Uri.parse("asset:///game/help/stealth-$mode.mp4")))
        player.prepare()
        player.playWhenReady = true
    }

    GameDialogCard(if (de) "Sehhilfe" else "Vision aid", onDismiss, Alignment.Start) {
        // aspectRatio(1.6f) sets the height from the width: a 320 dp wide box is 200 dp tall; the
        // dark background shows until the first frame arrives.
        Box(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(Color(0xFF050505))
                .border(1.dp, p.lineAccent, RoundedCornerShape(16.dp))
                .aspectRatio(1.6f),
        ) {
            // The factory runs once, when the view is first created, and attaches the remembered
            // player to it.
            AndroidView(
                factory = { ctx ->
                    PlayerView(ctx).apply {
                        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        // Without the controller no playback buttons appear; RESIZE_MODE_FIT keeps
                        // the clip's own aspect inside the box, and the shutter uses the box's
                        // colour so nothing else shows before playback.
                        useController = false
                        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                        setShutterBackgroundColor(0xFF050505.toInt())
                        // this.player names the view's property; a bare player here would resolve
                        // to the remembered local.
                        this.player = player
                    }
                },
                modifier = Modifier.fillMaxSize(),
            )
        }
        DialogLabel(if (de) "ANZEIGE" else "SHOW")
        // The keys line, pocket and both are also the suffix of the clip's file name.
        SegmentedRow(listOf("line" to (if (de) "Linie" else "Line"), "pocket" to (if (de) "Tasche" else "Pocket"), "both" to (if (de) "Beides" else "Both")), mode) { mode = it }
        DialogLabel(if (de) "STÄRKE" else "STRENGTH")
        SegmentedRow(listOf("subtle" to (if (de) "Dezent" else "Subtle"), "clear" to (if (de) "Deutlich" else "Clear")), strength) { strength = it }
        DialogButtons(
            if (de) "Abbrechen" else "Cancel", onDismiss,
            if (de) "Übernehmen" else "Apply",
        ) {
            // Both values are handed over together, even when only one of them was changed.
            onApply(mode, strength)
            onDismiss()
        }
    }
}

/** How to play 8-ball and snooker in a few lines, and the way into the controls tour. */
@Composable
fun GuideDialog(de: Boolean, onDismiss: () -> Unit, onTour: () -> Unit) {
    val p = LocalBillardPalette.current
    GameDialogCard(if (de) "Anleitung" else "How to play", onDismiss, Alignment.Start) {
        DialogLabel("8-BALL")
        Text(
            if (de)
                "Wer zuerst eine Kugel versenkt, spielt diese Gruppe: Volle (1–7) oder Halbe (9–15). Sind alle eigenen Kugeln weg, gewinnt die Acht in der angesagten Tasche. Fällt die Acht zu früh oder die Weiße, ist das ein Foul oder verloren."
            else
                "Whoever pots a ball first plays that group: solids (1–7) or stripes (9–15). Once your balls are gone, the eight in the called pocket wins. Potting the eight too early, or the white, is a foul or a loss.",
            color = p.ink, fontSize = 15.sp, lineHeight = 21.sp,
        )
        DialogLabel("SNOOKER")
        Text(
            if (de)
                "Abwechselnd eine Rote (1 Punkt) und eine Farbe (2–7 Punkte) lochen; Farben kommen zurück auf den Tisch. Sind die Roten weg, folgen die Farben von Gelb bis Schwarz. Wer mehr Punkte hat, gewinnt den Frame."
            else
                "Pot a red (1 point), then a colour (2–7 points), in turn; colours go back on the table. Once the reds are gone, the colours follow from yellow to black. The higher score wins the frame.",
            color = p.ink, fontSize = 15.sp, lineHeight = 21.sp,
        )
        // Show the controls calls onTour directly and does not call onDismiss, so whether the
        // guide closes on the way to the tour is up to the caller.
        DialogButtons(
            if (de) "Schließen" else "Close", onDismiss,
            if (de) "Steuerung zeigen" else "Show the controls", onTour,
        )
    }
}

/** The app's name and version. */
@Composable
fun AboutDialog(de: Boolean, onDismiss: () -> Unit) {
    val p = LocalBillardPalette.current
    GameDialogCard(if (de) "Über die App" else "About", onDismiss, Alignment.Start) {
        // The name comes from string resources, so it follows the device's locale and not de.
        Text(stringResource(R.string.app_name), color = p.accent, fontSize = 21.sp, fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.Serif)
        // VERSION_NAME is fixed into BuildConfig when the app is built.
        Text("Version ${BuildConfig.VERSION_NAME}", color = p.inkSoft, fontSize = 15.sp)
        DialogButton(if (de) "Schließen" else "Close", primary = true, onClick = onDismiss)
    }
}
