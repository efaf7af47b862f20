/*
 * The dialogs that sit over the game: the engine's decision, the online lobby, the end of a game
 * and the pause menu. Each is a card on a dimmed backdrop that takes every touch, so nothing below
 * reacts while it shows, and each only calls back; the engine's next state closes it. Labels
 * follow de as the callers decide it. The card, its caption label and its buttons serve the menu's
 * dialogs as well.
 */
package io.ellelio.billard.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.ellelio.billard.bridge.DecisionState
import io.ellelio.billard.bridge.LobbyState
import io.ellelio.billard.bridge.OverState
import io.ellelio.billard.ui.theme.LocalBillardPalette

/** The engine asks for a choice: its prompt and one button per option, which sends the option's
 *  id. There is no way around it but to choose. */
@Composable
fun DecisionDialog(de: Boolean, decision: DecisionState, onChoose: (String) -> Unit) {
    val p = LocalBillardPalette.current
    GameDialogCard {
        DialogLabel(if (de) "DEINE WAHL" else "YOUR CHOICE")
        Text(decision.prompt, color = p.ink, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
        decision.options.forEach { option ->
            OutlinedButton(
                onClick = { onChoose(option.id) },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = p.ink),
                border = BorderStroke(1.dp, p.line),
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(option.title, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    // Help is optional in the engine's state; an empty one takes no line.
                    if (option.help.isNotEmpty()) Text(option.help, color = p.inkMute, fontSize = 12.sp, textAlign = TextAlign.Center)
                }
            }
        }
    }
}

/** Waiting in an online room: the code to pass on, the engine's status and the way out. */
@Composable
fun LobbyDialog(de: Boolean, lobby: LobbyState, onLeave: () -> Unit) {
    val p = LocalBillardPalette.current
    GameDialogCard(if (de) "Online-Raum" else "Online room") {
        DialogLabel(if (de) "RAUMCODE" else "ROOM CODE")
        Text(lobby.code, color = p.accent, fontSize = 30.sp, fontWeight = FontWeight.Bold, letterSpacing = 4.sp)
        Text(lobby.status, color = p.inkSoft, fontSize = 14.sp, textAlign = TextAlign.Center)
        DialogButton(if (de) "Raum verlassen" else "Leave room", primary = false, onClick = onLeave)
    }
}

/** The end of a game: the winner, one row per player with the winner's row in the accent colour,
 *  and either the same game again or the main menu. */
@Composable
fun GameOverDialog(de: Boolean, over: OverState, onRestart: () -> Unit, onMenu: () -> Unit) {
    val p = LocalBillardPalette.current
    GameDialogCard(if (de) "Spielende" else "Game over") {
        Text(over.winner, color = p.accent, fontSize = 20.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        over.rows.forEach { row ->
            val color = if (row.win) p.accent else p.ink
            val weight = if (row.win) FontWeight.Bold else FontWeight.Normal
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(row.name, color = color, fontSize = 15.sp, fontWeight = weight)
                Text(row.score, color = color, fontSize = 15.sp, fontWeight = weight)
            }
        }
        DialogButton(if (de) "Nochmal spielen" else "Play again", primary = true, onClick = onRestart)
        DialogButton(if (de) "Hauptmenü" else "Main menu", primary = false, onClick = onMenu)
    }
}

/**
 * The pause menu. Settings works as in the start menu: a tap opens the settings, a three-second
 * hold the stealth settings. An online game goes on for the other player, so it can't be
 * restarted from here and Restart is left out.
 */
@Composable
fun PauseDialog(
    de: Boolean,
    online: Boolean,
    onResume: () -> Unit,
    onSettings: () -> Unit,
    onStealth: () -> Unit,
    onRestart: () -> Unit,
    onMenu: () -> Unit,
    onTour: () -> Unit,
) {
    val p = LocalBillardPalette.current
    GameDialogCard("Pause") {
        DialogButton(if (de) "Weiterspielen" else "Resume", primary = true, onClick = onResume)
        // A box rather than a button, for the tap-or-hold gesture; it looks like the buttons
        // around it.
        Box(
            Modifier
                .fillMaxWidth()
                .height(48.dp)
                .clip(RoundedCornerShape(14.dp))
                .border(1.dp, p.line, RoundedCornerShape(14.dp))
                .tapOrHold3s(onSettings, onStealth),
            contentAlignment = Alignment.Center,
        ) {
            Text(if (de) "Einstellungen" else "Settings", color = p.ink, fontSize = 15.sp, fontWeight = FontWeight.Medium)
        }
        DialogButton(if (de) "Steuerung zeigen" else "Show controls", primary = false, onClick = onTour)
        if (!online) DialogButton(if (de) "Neu starten" else "Restart", primary = false, onClick = onRestart)
        DialogButton(if (de) "Hauptmenü" else "Main menu", primary = false, onClick = onMenu)
    }
}

/**
 * Dimmed backdrop with the card in the middle, headed by a serif [title] when there is one. With
 * [onDismiss] a tap on the backdrop closes the dialog and the card swallows its own taps; without
 * it the backdrop's empty pointer handler takes the touches, so the HUD below never sees them.
 * The column is centred unless [horizontalAlignment] says otherwise, as the menu's forms do.
 */
@Composable
internal fun GameDialogCard(
    title: String? = null,
    onDismiss: (() -> Unit)? = null,
    horizontalAlignment: Alignment.Horizontal = Alignment.CenterHorizontally,
    content: @Composable ColumnScope.() -> Unit,
) {
    val p = LocalBillardPalette.current
    Box(
        Modifier
            .fillMaxSize()
            .background(Color(0xB3040608))
            .then(if (onDismiss != null) Modifier.clickable(onClick = onDismiss) else Modifier.pointerInput(Unit) {})
            .safeDrawingPadding()
            .padding(14.dp),
        contentAlignment = Alignment.Center,
    ) {
        Surface(
            modifier = Modifier
                .widthIn(max = 420.dp)
                .fillMaxWidth()
                .then(if (onDismiss != null) Modifier.clickable(enabled = false, onClick = {}) else Modifier),
            shape = RoundedCornerShape(24.dp),
            color = p.panelElevated,
            shadowElevation = 20.dp,
            border = BorderStroke(1.dp, p.lineAccent),
        ) {
            // Scrolls when the screen is too short for the whole card, as in landscape.
            Column(
                Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = horizontalAlignment,
            ) {
                if (title != null) Text(title, color = p.ink, fontSize = 24.sp, fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.Serif)
                content()
            }
        }
    }
}

/** Muted caption above a value or a choice, as the start menu's section labels. */
@Composable
internal fun DialogLabel(text: String) {
    Text(text, color = LocalBillardPalette.current.inkMute, fontSize = 10.5.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.4.sp)
}

/** A dialog button, full width unless [modifier] says otherwise: filled in the accent colour when
 *  [primary], outlined otherwise. */
@Composable
internal fun DialogButton(text: String, primary: Boolean, modifier: Modifier = Modifier.fillMaxWidth(), onClick: () -> Unit) {
    val p = LocalBillardPalette.current
    if (primary) {
        Button(
            onClick = onClick,
            modifier = modifier.height(48.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = p.accent, contentColor = p.onAccent),
        ) { Text(text, fontSize = 15.5.sp, fontWeight = FontWeight.SemiBold) }
    } else {
        OutlinedButton(
            onClick = onClick,
            modifier = modifier.height(48.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = p.ink),
            border = BorderStroke(1.dp, p.line),
        ) { Text(text, fontSize = 15.sp, fontWeight = FontWeight.Medium) }
    }
}
