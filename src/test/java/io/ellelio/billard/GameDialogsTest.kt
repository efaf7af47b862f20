/*
 * The decision, lobby, game-over and pause dialogs and the back button, run through MainActivity
 * with the engine's part played: each way out sends its bridge command, and back takes the order
 * a sub-dialog, pause / resume, lobby to menu, exit.
 */
package io.ellelio.billard

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.ellelio.billard.ui.markTourSeen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * Uses RecordingWebView, so every bridge command the dialogs send can be read back as text.
 */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [RecordingWebView::class])
class GameDialogsTest {
    /**
     * The rule launches MainActivity before `setUp` runs, so the tour flag and the script list are
     * set on an activity that already exists.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Before fun setUp() {
        markTourSeen(rule.activity)
        RecordingWebView.scripts.clear()
    }

    /**
     * Pushes a ready state for `screen`, with `extra` JSON members added, through the bridge as
     * the page would.
     */
    private fun show(screen: String, extra: String = "") {
        rule.activity.engineBridge().onState(readyState(screen, extra))
        rule.waitForIdle()
    }

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    /**
     * Waits first, so the commands of every preceding click are recorded before they are read and
     * cleared.
     */
    private fun drain(): List<String> {
        rule.waitForIdle()
        return drainCommands()
    }

    /**
     * Dispatches the press on the UI thread, where the activity's back callbacks run, then lets
     * the UI settle.
     */
    private fun back() {
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
    }

    /**
     * A decision option sends `chooseOption` with that option's id. The lobby shows its code and
     * status, and leaving it sends `mainMenu()`. Game over lists the winner and each row's name
     * and score.
     */
    @Test fun decisionLobbyAndGameOverSendTheirCommands() {
        show(
            "playing",
            """"decision":{"prompt":"Foul! Was nun?","options":[{"id":"play","title":"Selbst spielen"},
            {"id":"back","title":"Zurückgeben","help":"Der Gegner spielt"}]}""",
        )
        rule.onNodeWithText("Foul! Was nun?").assertExists()
        click("Zurückgeben")
        assertEquals(listOf("chooseOption(\"back\")"), drain())

        show("lobby", """"lobby":{"code":"K7PQ2M","status":"Warte auf Gegner"}""")
        rule.onNodeWithText("K7PQ2M").assertExists()
        rule.onNodeWithText("Warte auf Gegner").assertExists()
        click("Raum verlassen")
        assertEquals(listOf("mainMenu()"), drain())

        show(
            "over",
            """"over":{"winner":"Anna gewinnt","rows":[{"name":"Anna","score":"7","win":true},{"name":"Ben","score":"4"}]}""",
        )
        listOf("Anna gewinnt", "Anna", "7", "Ben", "4").forEach { rule.onNodeWithText(it).assertExists() }
        click("Nochmal spielen")
        click("Hauptmenü")
        // Both buttons are still on screen after the first click, and their commands keep click
        // order.
        assertEquals(listOf("restart()", "mainMenu()"), drain())
    }

    /**
     * Each pause button sends its own command, in click order.
     */
    @Test fun pauseButtonsAndRestartAbsentOnline() {
        show("playing", """"paused":true""")
        click("Weiterspielen")
        click("Neu starten")
        click("Hauptmenü")
        assertEquals(listOf("setPaused(false)", "restart()", "mainMenu()"), drain())

        // Controls opens the tour over the paused game, without a second pause.
        click("Steuerung zeigen")
        rule.onNodeWithText("So spielst du").assertExists()
        rule.onNodeWithText("Weiterspielen").assertDoesNotExist()
        assertEquals(emptyList<String>(), drain())
        // Back closes the tour before the online state is pushed.
        back()

        // When the mode is online, the pause dialog has no restart button.
        show("playing", """"paused":true,"mode":"online"""")
        rule.onNodeWithText("Weiterspielen").assertExists()
        rule.onNodeWithText("Neu starten").assertDoesNotExist()
    }

    /**
     * The first back closes the settings and sends nothing. The second unpauses. While playing
     * unpaused, back pauses. In the lobby, back returns to the menu without finishing the
     * activity. Only on the menu does back finish it.
     */
    @Test fun backClosesSubDialogThenTogglesPauseLeavesLobbyElseExits() {
        show("playing", """"paused":true""")
        click("Einstellungen")
        rule.onNodeWithText("Weiterspielen").assertDoesNotExist()
        back()
        // The settings closed and the pause dialog is back; the game stays paused.
        rule.onNodeWithText("Weiterspielen").assertExists()
        assertEquals(emptyList<String>(), drain())
        back()
        assertEquals(listOf("setPaused(false)"), drain())

        show("playing")
        back()
        assertEquals(listOf("setPaused(true)"), drain())

        show("lobby", """"lobby":{"code":"K7PQ2M","status":""}""")
        back()
        assertEquals(listOf("mainMenu()"), drain())
        assertFalse(rule.activity.isFinishing)

        show("menu")
        back()
        assertTrue(rule.activity.isFinishing)
    }
}
