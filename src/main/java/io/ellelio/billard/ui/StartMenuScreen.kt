/*
 * Draws the billiards start menu as a Compose form. Local state, seeded from GameState, collects
 * the game kind, location, mode, rule set, AI level, player names and online room choice. Choosing
 * a game or a location calls onPreview at once. Every other choice stays local until the main button
 * passes all nine values to onPlay in one call. SegmentedRow is the one selector used for every
 * choice, and SectionLabel, SecondaryMenuButton and textFieldColors keep the styling uniform by
 * reading the palette from LocalBillardPalette. Labels switch between German and English based on
 * the settings language.
 */
package io.ellelio.billard.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.ellelio.billard.BuildConfig
import io.ellelio.billard.bridge.GameState
import io.ellelio.billard.ui.theme.LocalBillardPalette

/**
 * Allowed alphabet for room codes. The join field uppercases what is typed and then drops any
 * character not in this string, so lowercase letters survive as uppercase, while I, O, 0, 1,
 * spaces and punctuation are removed.
 */
private const val CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"

/**
 * Outlined button fixed at 44dp high, the same height as the hand-built settings box beside it, so
 * the bottom rows line up. Its text stays on one line with an ellipsis because callers share a
 * row's width by weight through the passed modifier.
 */
@Composable
private fun SecondaryMenuButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val p = LocalBillardPalette.current
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.height(44.dp),
        shape = RoundedCornerShape(13.dp),
        colors = ButtonDefaults.outlinedButtonColors(containerColor = Color(0x0DFFFFFF), contentColor = p.ink),
        border = BorderStroke(1.dp, p.line),
        contentPadding = PaddingValues(horizontal = 2.dp),
    ) { Text(text, fontSize = 14.sp, fontWeight = FontWeight.Normal, maxLines = 1, overflow = TextOverflow.Ellipsis) }
}

/**
 * Small, bold, muted caption with wide letter spacing. Callers pass text that is already
 * uppercase, since nothing here changes the case.
 */
@Composable
private fun SectionLabel(text: String) {
    val p = LocalBillardPalette.current
    Text(text, color = p.inkMute, fontSize = 10.5.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.4.sp)
}

/** A segmented control. [colors] optionally tints a dot per option. */
@Composable
fun SegmentedRow(
    options: List<Pair<String, String>>,
    selected: String,
    colors: Map<String, Color> = emptyMap(),
    onSelect: (String) -> Unit,
) {
    val p = LocalBillardPalette.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(13.dp))
            .background(Color(0x66000000))
            .border(1.dp, Color(0x1AFFFFFF), RoundedCornerShape(13.dp))
            .padding(3.dp),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        // Every option gets weight 1, so N options split the width evenly. An option is
        // highlighted when its key equals selected: if no key matches, nothing is highlighted, and
        // duplicate keys would all light up. onSelect receives the key, not the label, and fires
        // even when the tapped option is already selected.
        options.forEach { (key, label) ->
            val sel = key == selected
            Row(
                modifier = Modifier
                    .weight(1f)
                    .height(38.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (sel) p.accent else Color.Transparent)
                    .clickable { onSelect(key) }
                    .padding(horizontal = 6.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A dot is drawn only for keys present in colors. Its dark ring is visible only on
                // the selected option, where it sits on the accent background; otherwise the ring
                // is transparent.
                colors[key]?.let {
                    Box(
                        Modifier
                            .padding(end = 5.dp)
                            .size(7.dp)
                            .clip(CircleShape)
                            .background(it)
                            .border(1.dp, if (sel) Color(0x66000000) else Color.Transparent, CircleShape)
                    )
                }
                // Selected text uses onAccent and bold to contrast with the accent fill;
                // unselected text uses inkSoft.
                Text(label, color = if (sel) p.onAccent else p.inkSoft, fontSize = 13.sp, fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

@Composable
fun StartMenuOverlay(
    state: GameState,
    onPreview: (kind: String, location: String) -> Unit,
    onPlay: (
        kind: String,
        mode: String,
        name0: String,
        name1: String,
        aiLevel: Int,
        rules: String,
        location: String,
        roomAction: String,
        roomCode: String,
    ) -> Unit,
    onSettings: () -> Unit,
    onSettingsHold: () -> Unit,
    onHowToPlay: () -> Unit,
    onAbout: () -> Unit,
) {
    val p = LocalBillardPalette.current
    // True for every language value except "en", so any other setting, including unknown ones,
    // gets German labels.
    val de = state.settings.lang != "en"

    // Each field is remembered without keys, so later changes in state never overwrite what the
    // user has edited. roomAction and roomCode always start fresh as "create" and empty.
    var kind by remember { mutableStateOf(state.kind) }
    var location by remember { mutableStateOf(state.settings.location) }
    var mode by remember { mutableStateOf(state.settings.mode) }
    var rules by remember { mutableStateOf(state.settings.eightRules) }
    var aiLevel by remember { mutableIntStateOf(state.settings.aiLevel) }
    var name0 by remember { mutableStateOf(state.settings.name0) }
    var name1 by remember { mutableStateOf(state.settings.name1) }
    var roomAction by remember { mutableStateOf("create") }
    var roomCode by remember { mutableStateOf("") }

    // The menu may be composed before the engine is ready, so the local form state is synced
    // from the engine once, as soon as it reports ready.
    var synced by remember { mutableStateOf(false) }
    // Keyed on ready, so this runs on first composition and again whenever ready changes. The
    // synced flag allows only one copy. If ready goes false and then true again, the user's edits
    // are kept.
    LaunchedEffect(state.ready) {
        if (state.ready && !synced) {
            synced = true
            kind = state.kind
            location = state.settings.location
            mode = state.settings.mode
            rules = state.settings.eightRules
            aiLevel = state.settings.aiLevel
            name0 = state.settings.name0
            name1 = state.settings.name1
        }
    }

    // Recomputed on every recomposition. If mode is "ai" while roomAction is still "join" from an
    // earlier online choice, this is false, so join-only behaviour applies only while online is
    // selected.
    val isJoin = mode == "online" && roomAction == "join"
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.radialGradient(listOf(Color(0x5506080A), Color(0xCC040608))))
            .safeDrawingPadding()
            .padding(horizontal = 14.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Compact single column capped at 460dp, so the menu stays tight on every screen.
        Surface(
            modifier = Modifier.widthIn(max = 460.dp).fillMaxWidth(),
            shape = RoundedCornerShape(24.dp),
            color = p.panel,
            shadowElevation = 18.dp,
            border = BorderStroke(1.dp, p.lineAccent),
        ) {
            // Scrolls vertically so the full form stays reachable on short or landscape screens
            // inside the 460dp card.
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(if (de) "Billard" else "Billiards", color = p.accent, fontSize = 30.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
                    Text(if (de) "EIN ABEND IM CLUB" else "A NIGHT AT THE CLUB", color = p.inkMute, fontSize = 10.sp, fontWeight = FontWeight.Normal, letterSpacing = 2.2.sp)
                }

                // Game and location are hidden while joining a room, so a join sends whatever kind
                // and location were last selected.
                if (!isJoin) {
                    SectionLabel(if (de) "SPIEL" else "GAME")
                    // Tapping a game updates kind and immediately calls onPreview with the new kind
                    // and the current location. Tapping a location does the same with the current
                    // kind. Re-tapping the current option calls onPreview again.
                    SegmentedRow(listOf("8ball" to "8-Ball", "snooker" to "Snooker"), kind) { kind = it; onPreview(it, location) }
                    SectionLabel(if (de) "ORT" else "LOCATION")
                    SegmentedRow(
                        listOf("club" to "Grand Hall", "miami" to "Vice Lounge", "dive" to "Route 66"),
                        location,
                        colors = mapOf("club" to Color(0xFFF0C27A), "miami" to Color(0xFF4AE8FF), "dive" to Color(0xFFEB9344)),
                    ) { location = it; onPreview(kind, it) }
                }
                SectionLabel(if (de) "MODUS" else "MODE")
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Both rows are bound to the same mode, so exactly one of the four options is
                    // highlighted. Picking in one row clears the highlight in the other.
                    SegmentedRow(listOf("match" to (if (de) "2 Spieler" else "2 Players"), "ai" to (if (de) "Gegen KI" else "Vs AI")), mode) { mode = it }
                    SegmentedRow(listOf("training" to (if (de) "Training" else "Practice"), "online" to "Online"), mode) { mode = it }
                }

                if (mode == "online") {
                    SectionLabel(if (de) "RAUM" else "ROOM")
                    SegmentedRow(listOf("create" to (if (de) "Neuer Raum" else "New room"), "join" to (if (de) "Mit Code" else "Join code")), roomAction) { roomAction = it }
                    if (isJoin) {
                        OutlinedTextField(
                            value = roomCode,
                            onValueChange = { v -> roomCode = v.uppercase().filter { it in CODE_CHARS }.take(6) },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text(if (de) "Raumcode (6 Zeichen)" else "Room code (6 chars)", color = p.inkMute) },
                            singleLine = true,
                            shape = RoundedCornerShape(12.dp),
                            colors = textFieldColors(),
                        )
                    }
                }
                // The rules choice is shown only for 8-ball outside practice and join. rules is
                // still passed to onPlay in every other case.
                if (kind == "8ball" && mode != "training" && !isJoin) {
                    SectionLabel(if (de) "REGELN" else "RULES")
                    SegmentedRow(listOf("wpa" to (if (de) "Offiziell (WPA)" else "Official (WPA)"), "pub" to (if (de) "Kneipe" else "Pub")), rules) { rules = it }
                }
                if (mode == "ai") {
                    SectionLabel(if (de) "STÄRKE" else "LEVEL")
                    // aiLevel is an Int, but SegmentedRow works with string keys, so it is
                    // converted with toString for the highlight and parsed back on tap. All keys
                    // here are digits, so the fallback of 2 is never reached from these options. A
                    // stored level outside 0 to 3 highlights nothing.
                    SegmentedRow(listOf("0" to (if (de) "Leicht" else "Easy"), "1" to (if (de) "Mittel" else "Medium"), "2" to (if (de) "Stark" else "Hard"), "3" to (if (de) "Profi" else "Pro")), aiLevel.toString()) { aiLevel = it.toIntOrNull() ?: 2 }
                }
                if (mode != "training") {
                    // Shows "PLAYERS" only for a two-player match; vs-AI and online show the
                    // single-name label.
                    SectionLabel(if (mode == "match") (if (de) "SPIELER" else "PLAYERS") else (if (de) "DEIN NAME" else "YOUR NAME"))
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedTextField(
                            value = name0,
                            onValueChange = { name0 = it.take(18) },
                            modifier = Modifier.weight(1f),
                            placeholder = { Text(if (de) "Spieler 1" else "Player 1", color = p.inkMute, fontSize = 13.sp) },
                            singleLine = true,
                            shape = RoundedCornerShape(12.dp),
                            colors = textFieldColors(),
                        )
                        // The second name field exists only in match mode. name1 is still passed
                        // to onPlay in every mode.
                        if (mode == "match") OutlinedTextField(
                            value = name1,
                            onValueChange = { name1 = it.take(18) },
                            modifier = Modifier.weight(1f),
                            placeholder = { Text(if (de) "Spieler 2" else "Player 2", color = p.inkMute, fontSize = 13.sp) },
                            singleLine = true,
                            shape = RoundedCornerShape(12.dp),
                            colors = textFieldColors(),
                        )
                    }
                }
                Spacer(Modifier.height(2.dp))

                // Join is checked before create, so an online join gets its own label; every
                // offline mode shares the play label.
                val buttonLabel = when {
                    mode == "online" && isJoin -> if (de) "Raum beitreten" else "Join room"
                    mode == "online" -> if (de) "Raum erstellen" else "Create room"
                    else -> if (de) "Spielen" else "Play"
                }
                // enabled and onClick apply the same test: a join needs exactly six characters,
                // and because the field caps input at six, this means the button is blocked only
                // while the code is shorter. onPlay always receives all nine values, including
                // ones hidden in the current mode.
                Button(
                    onClick = {
                        if (isJoin && roomCode.length != 6) return@Button
                        onPlay(kind, mode, name0, name1, aiLevel, rules, location, roomAction, roomCode)
                    },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    enabled = !(isJoin && roomCode.length != 6),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = p.accent, contentColor = p.onAccent),
                ) { Text(buttonLabel, fontSize = 16.sp, fontWeight = FontWeight.Bold) }

                // Settings is a custom Box rather than a SecondaryMenuButton because it needs the
                // tap-or-hold gesture. It copies that button's height, shape, fill and border so
                // the two look alike.
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Tap opens the settings; holding for 3 s calls onSettingsHold.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(44.dp)
                            .clip(RoundedCornerShape(13.dp))
                            .background(Color(0x0DFFFFFF))
                            .border(1.dp, p.line, RoundedCornerShape(13.dp))
                            .tapOrHold3s(onSettings, onSettingsHold),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(if (de) "Einstellungen" else "Settings", color = p.ink, fontSize = 14.sp, fontWeight = FontWeight.Normal, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                    SecondaryMenuButton(if (de) "Anleitung" else "How to play", onHowToPlay, Modifier.weight(1f))
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // About and the plain text share the row by equal weight, with the text
                    // centred in its half.
                    SecondaryMenuButton(if (de) "Über die App" else "About", onAbout, Modifier.weight(1f))
                    Text("v${BuildConfig.VERSION_NAME}", modifier = Modifier.weight(1f), color = p.inkMute, fontSize = 12.sp, fontWeight = FontWeight.Light, textAlign = TextAlign.Center)
                }
            }
        }
    }
}

/**
 * Reads the palette on each call, so it must run inside composition. The container colour is the
 * same focused or not, so only the border and text change with focus.
 */
@Composable
private fun textFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = LocalBillardPalette.current.ink,
    unfocusedTextColor = LocalBillardPalette.current.ink,
    focusedBorderColor = LocalBillardPalette.current.accent,
    unfocusedBorderColor = LocalBillardPalette.current.line,
    focusedContainerColor = Color(0x55000000),
    unfocusedContainerColor = Color(0x55000000),
    cursorColor = LocalBillardPalette.current.accent,
)
