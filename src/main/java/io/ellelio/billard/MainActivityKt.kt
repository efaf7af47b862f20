/*
 * Builds the whole game screen as Compose layers over an always-present game canvas, driven by the
 * state flow the engine controller exposes. Until the engine is ready it shows a spinner or a boot
 * error with retry. After that, the screen string picks the menu, HUD, lobby, decision, game-over
 * or pause overlay, and at most one locally held sub-dialog sits on top. User actions go back as
 * calls on the controller, which then emits new state that recomposes the tree. Two launched
 * effects react to that state: one joins an online room from an invite code, the other opens the
 * controls tour. An update banner can appear over any of it.
 */
@file:JvmName("MainActivityKt")

package io.ellelio.billard

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.ellelio.billard.bridge.GameEngineController
import io.ellelio.billard.update.UpdateManifest

/**
 * The update parameters only feed the banner, and the room code is handed back through
 * onConsumeIncomingRoom once the join has been issued.
 */
@Composable
fun BillardApp(
    engine: GameEngineController,
    launchRoomCode: String?,
    incomingRoomCode: String?,
    onConsumeIncomingRoom: () -> Unit,
    updateManifest: UpdateManifest?,
    updateStatus: String?,
    downloading: Boolean,
    onInstallUpdate: () -> Unit,
    onDismissUpdate: () -> Unit,
    onExit: () -> Unit,
) {
    // Every engine emission recomposes this tree, and the lambdas below read the delegated state
    // when they run, so they always see the latest value.
    val state by engine.state.collectAsState()
    // Held with remember rather than in engine state, so it resets to NONE whenever this
    // composable leaves and re-enters composition.
    var subDialog by remember { mutableStateOf(SubDialog.NONE) }
    // Any language other than "en" gets German labels, e.g. "fr" shows "Erneut laden".
    val de = state.settings.lang != "en"
    val ctx = androidx.compose.ui.platform.LocalContext.current

    // True while the tour itself paused the game, so closing it resumes play.
    var tourPausedGame by remember { mutableStateOf(false) }

    // Records only a pause the tour caused itself: with pauseGame true and the game running, it
    // pauses and sets the flag. If the game was already paused, or pauseGame is false, the flag
    // stays false and closing the tour leaves the pause alone.
    val openTour: (Boolean) -> Unit = { pauseGame ->
        tourPausedGame = pauseGame && !state.paused
        if (tourPausedGame) engine.setPaused(true)
        subDialog = SubDialog.TOUR
    }

    // Clears the flag every time so a stale true cannot unpause a later game.
    val closeSubDialog: () -> Unit = {
        // On close, unpause if we paused for the tour.
        if (subDialog == SubDialog.TOUR && tourPausedGame) engine.setPaused(false)
        tourPausedGame = false
        subDialog = SubDialog.NONE
    }

    // Online invite auto-navigation: when a room code arrives AND the engine
    // has finished bootstrapping, drop straight into the online game.
    androidx.compose.runtime.LaunchedEffect(state.ready, incomingRoomCode) {
        // Keyed on readiness and the code, so a code that arrives before boot waits here and the
        // join runs when ready flips to true.
        val code = incomingRoomCode ?: return@LaunchedEffect
        if (!state.ready) return@LaunchedEffect
        // Drops any open sub-dialog and pause so neither carries over into the online session.
        subDialog = SubDialog.NONE
        engine.setPaused(false)
        // Reuses the current table kind and settings, leaves the second name empty, and joins with
        // role "join" and the invite code as the room.
        engine.startGame(
            state.kind, "online", state.settings.name0, "",
            state.settings.aiLevel, state.settings.eightRules,
            state.settings.location, "join", code,
        )
        // Called only after startGame has been issued; if the parent then passes null, the rerun
        // stops at the null check.
        onConsumeIncomingRoom()
    }

    // Auto-start the tour when entering "playing" outside online matches,
    // if the user hasn't seen the walkthrough yet and no other dialog is open.
    androidx.compose.runtime.LaunchedEffect(state.screen) {
        // Keyed only on screen, so this runs once per screen change; online matches and a tour
        // already marked as seen skip it.
        if (state.screen != "playing" ||
            state.mode == "online" ||
            io.ellelio.billard.ui.tourSeen(ctx)) {
            return@LaunchedEffect
        }
        // Short delay before opening the tour.
        kotlinx.coroutines.delay(900)
        // Checks again after the delay, because the user may have paused or opened a dialog in the
        // meantime.
        if (subDialog == SubDialog.NONE && !state.paused) {
            openTour(true)
        }
    }

    // System back: close a sub-dialog, toggle pause, leave the lobby or exit.
    BackHandler {
        // Order matters: an open sub-dialog closes first, even over a pause. With settings open
        // over a paused game, one back press closes settings and the next resumes play.
        if (subDialog != SubDialog.NONE) {
            closeSubDialog()
        } else if (state.screen == "playing" && state.paused) {
            engine.setPaused(false)
        } else if (state.screen == "playing") {
            engine.setPaused(true)
        } else if (state.screen == "lobby") {
            // The lobby returns to the main menu; menu, over and any other screen exit the app.
            engine.mainMenu()
        } else {
            onExit()
        }
    }

    // The theme follows the table location, and the palette is read inside it.
    io.ellelio.billard.ui.theme.BillardTheme(state.location) {
        val palette = io.ellelio.billard.ui.theme.LocalBillardPalette.current
        Box(Modifier.fillMaxSize().background(palette.bg)) {
            // The game canvas. Always there; the other screens are drawn above it.
            io.ellelio.billard.ui.GameCanvasHost(engine, launchRoomCode, Modifier.fillMaxSize())

            // ----- Loading / boot error -----
            if (!state.ready) {
                // Uses the same background as the parent so the canvas stays hidden while the
                // engine boots.
                Box(
                    Modifier.fillMaxSize().background(palette.bg).systemBarsPadding().padding(24.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    val bootError = state.bootError
                    if (bootError != null) {
                        Column(
                            verticalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterVertically),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Text(bootError, color = palette.ink, fontSize = 14.sp, textAlign = TextAlign.Center)
                            // The overlay stays until a reload makes state.ready true.
                            Button(
                                onClick = { engine.reload() },
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = palette.accent,
                                    contentColor = palette.onAccent,
                                ),
                            ) {
                                Text(if (de) "Erneut laden" else "Retry")
                            }
                        }
                    } else {
                        CircularProgressIndicator(color = palette.accent)
                    }
                }
            }

            if (state.ready) {
                // Screens other than "menu" and "playing" draw nothing here; lobby and over have
                // their own blocks below.
                when (state.screen) {
                    // ----- Menu overlay -----
                    "menu" -> io.ellelio.billard.ui.StartMenuOverlay(
                        state,
                        { kind, location -> engine.preview(kind, location) },
                        { kind, mode, name0, name1, aiLevel, eightRules, location, role, room ->
                            engine.startGame(kind, mode, name0, name1, aiLevel, eightRules, location, role, room)
                        },
                        { subDialog = SubDialog.SETTINGS },
                        { subDialog = SubDialog.STEALTH },
                        { subDialog = SubDialog.GUIDE },
                        { subDialog = SubDialog.ABOUT },
                    )

                    // ----- HUD overlay -----
                    "playing" -> io.ellelio.billard.ui.GameHudOverlay(
                        state,
                        { engine.setPaused(true) },
                        { engine.cycleCamera() },
                        { engine.toggleStealthLens() },
                        { engine.toggleReplay() },
                        { engine.toggleFineAim() },
                        { engine.beginPowerPull() },
                        { engine.setPowerPull(it) },
                        { engine.releasePowerPull(it) },
                        { x, y -> engine.setSpin(x, y) },
                        { engine.setElevation(it) },
                        { engine.resetSpin() },
                        { engine.action(it) },
                        { engine.nominate(it) },
                        { openTour(true) },
                    )
                }

                // ----- Decision dialog -----
                if (state.screen == "playing" && !state.paused && state.decision != null) {
                    // Hidden while paused, so a pending decision shows again on resume; the !!
                    // relies on the null check in the same condition.
                    io.ellelio.billard.ui.DecisionDialog(de, state.decision!!) { option ->
                        engine.chooseOption(option)
                    }
                }

                // ----- Online lobby overlay -----
                if (state.screen == "lobby" && state.lobby != null) {
                    // Leaving the lobby returns to the main menu.
                    io.ellelio.billard.ui.LobbyDialog(de, state.lobby!!) { engine.mainMenu() }
                }

                // ----- Game over overlay -----
                if (state.screen == "over" && state.over != null) {
                    // Offers a restart of the same game or a return to the main menu.
                    io.ellelio.billard.ui.GameOverDialog(
                        de,
                        state.over!!,
                        { engine.restart() },
                        { engine.mainMenu() },
                    )
                }

                // ----- Pause overlay -----
                if (state.screen == "playing" && state.paused && subDialog == SubDialog.NONE) {
                    // Hidden while any sub-dialog is open, so settings or stealth opened from here
                    // replaces it, and it comes back when they close with the game still paused.
                    // The tour opens with false because the game is already paused.
                    io.ellelio.billard.ui.PauseDialog(
                        de,
                        state.mode == "online",
                        { engine.setPaused(false) },
                        { subDialog = SubDialog.SETTINGS },
                        { subDialog = SubDialog.STEALTH },
                        { engine.restart() },
                        { engine.mainMenu() },
                        { openTour(false) },
                    )
                }

                // ----- Standalone sub-dialogs (settings / stealth / guide / about / tour) -----
                when (subDialog) {
                    // Settings, stealth, guide and about close by setting NONE directly, which
                    // skips the tour's resume logic.
                    SubDialog.SETTINGS -> io.ellelio.billard.ui.SettingsDialog(
                        state.settings,
                        { engine.applySettings(it) },
                        { subDialog = SubDialog.NONE },
                    )
                    SubDialog.STEALTH -> io.ellelio.billard.ui.StealthSettingsDialog(
                        de,
                        state.stealth,
                        { mode, strength -> engine.applyStealth(mode, strength) },
                        { subDialog = SubDialog.NONE },
                    )
                    // The guide can open the tour without pausing the game.
                    SubDialog.GUIDE -> io.ellelio.billard.ui.GuideDialog(
                        de,
                        { subDialog = SubDialog.NONE },
                        { openTour(false) },
                    )
                    SubDialog.ABOUT -> io.ellelio.billard.ui.AboutDialog(de) { subDialog = SubDialog.NONE }
                    // Only the tour closes through closeSubDialog, so it is the only dialog that
                    // can resume play.
                    SubDialog.TOUR -> io.ellelio.billard.ui.ControlsTourDialog(de) { closeSubDialog() }
                    SubDialog.NONE -> {}
                }
            }

            // ----- Update banner overlay -----
            if (updateManifest != null) {
                // Sits outside the ready check and is drawn last in the Box, so it lies above
                // every other layer, even during boot, at the bottom center inside the system
                // bars.
                io.ellelio.billard.ui.UpdateBannerCard(
                    updateManifest,
                    updateStatus,
                    downloading,
                    onInstallUpdate,
                    onDismissUpdate,
                    Modifier.align(Alignment.BottomCenter).systemBarsPadding(),
                )
            }
        }
    }
}
