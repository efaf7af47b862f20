/*
 * The HUD while playing, run through MainActivity with the engine's part played: its players and
 * labels show, and each control group sends its bridge command within the rules of its handler.
 */
package io.ellelio.billard

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.ellelio.billard.ui.markTourSeen
import kotlin.math.hypot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * Uses RecordingWebView so the HUD's bridge commands can be read back as text.
 */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [RecordingWebView::class])
class HudTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Before fun setUp() {
        markTourSeen(rule.activity)
        RecordingWebView.scripts.clear()
    }

    /**
     * Pushes a ready "playing" state with `extra` JSON members and waits for the HUD to show it.
     */
    private fun play(extra: String) {
        rule.activity.engineBridge().onState(readyState("playing", extra))
        rule.waitForIdle()
    }

    /**
     * Waits before reading, so the commands from the last gesture or click are included, then
     * clears the list.
     */
    private fun drain(): List<String> {
        rule.waitForIdle()
        return drainCommands()
    }

    /**
     * Reads the comma-separated arguments of one command as floats. For example,
     * "setPowerPull(0.5)" gives [0.5].
     */
    private fun numbers(command: String) =
        command.substringAfter('(').substringBefore(')').split(',').map { it.toFloat() }

    /**
     * The shot clock shows remaining over total as "12 / 30".
     */
    @Test fun showsPlayersAndSendsEachButtonsCommand() {
        play(
            """"players":[{"name":"Anna","score":"3","active":true,"group":"Volle","pots":[{"id":1,"color":"#f5c518"}]},
            {"name":"Ben","score":"1","group":"Halbe"}],"camLabel":"Zielen","prompt":"Anna ist dran",
            "shotClock":{"remaining":12,"total":30,"warn":true},"canReplay":true,"actions":{"undo":true,"recall":true},
            "nominate":[{"id":5,"label":"Gelb","color":"#ffd400"}]""",
        )
        listOf("Anna", "3", "Volle", "Ben", "Halbe", "Anna ist dran", "12 / 30").forEach {
            rule.onNodeWithText(it).assertExists()
        }
        // Only the actions the state enables get a button.
        rule.onNodeWithText("Neu aufbauen").assertDoesNotExist()
        rule.onNodeWithText("Zurücklegen").assertDoesNotExist()

        // Clicks one control of each group. The commands come back in click order, and the
        // nominate entry sends its id, 5.
        rule.onNodeWithText("Pause").performClick()
        rule.onNodeWithContentDescription("Kamera").performClick()
        rule.onNodeWithText("Wiederholung").performClick()
        rule.onNodeWithText("Feinzielen").performClick()
        rule.onNodeWithText("Rückgängig").performClick()
        rule.onNodeWithText("Zurückholen").performClick()
        rule.onNodeWithText("Gelb").performClick()
        rule.onNodeWithText("Effet zurücksetzen").performClick()
        assertEquals(
            listOf(
                "setPaused(true)", "cycleCamera()", "toggleReplay()", "toggleFineAim()",
                "action(\"undo\")", "action(\"recall\")", "nominate(5)", "resetSpin()",
            ),
            drain(),
        )
    }

    /**
     * Each pull starts 4 px below the rail's top and moves down in ten steps of 6% of the height,
     * about 60% in all, before lifting.
     */
    @Test fun powerRailReleasesScalesWithFineAimAndCancelsAboveTheRail() {
        play(""""camLabel":"Zielen"""")
        val rail = rule.onNodeWithContentDescription("Stoßkraft")
        val pull: () -> Unit = {
            rail.performTouchInput {
                down(Offset(centerX, 4f))
                (1..10).forEach { moveTo(Offset(centerX, 4f + height * 0.06f * it)) }
                up()
            }
        }
        // A pull starts with `beginPowerPull` and ends with an uncancelled release. The power sent
        // just before the release lies between 0.4 and 0.65.
        pull()
        val full = drain()
        assertEquals("beginPowerPull()", full.first())
        assertEquals("releasePowerPull(false)", full.last())
        val fullPower = numbers(full[full.size - 2]).single()
        assertTrue("power $fullPower", fullPower in 0.4f..0.65f)

        // Fine aim turned on by a later state makes the same pull four times finer.
        play(""""camLabel":"Zielen","fineAim":true""")
        pull()
        val fine = drain()
        assertEquals("releasePowerPull(false)", fine.last())
        // With fine aim on, the same drag gives a quarter of that power, within 0.02.
        assertEquals(fullPower / 4f, numbers(fine[fine.size - 2]).single(), 0.02f)

        // Dragged out above the rail, the power drops to 0 and the release is a cancel.
        play(""""camLabel":"Zielen"""")
        // The drag goes to the middle and then 40 px above the rail, so the last power sent is 0.0
        // and the release is cancelled.
        rail.performTouchInput {
            down(Offset(centerX, 4f))
            moveTo(Offset(centerX, height / 2f))
            moveTo(Offset(centerX, -40f))
            up()
        }
        val cancelled = drain()
        assertEquals(listOf("setPowerPull(0.0)", "releasePowerPull(true)"), cancelled.takeLast(2))
    }

    /**
     * Limits spin to a radius of 0.5 and elevation to a floor of 20.
     */
    @Test fun spinStaysWithinMaxSpinThroughEngineAnswersAndElevationKeepsItsFloor() {
        val limits = """"maxSpin":0.5,"minElev":20"""
        play(""""spin":{$limits}""")
        val pad = rule.onNodeWithContentDescription("Effet")
        // The finger stays down here, so the second touch block continues the same drag.
        pad.performTouchInput {
            down(center)
            moveTo(center + Offset(width * 0.3f, 0f))
        }
        // The engine answers with the new contact point; the drag goes on.
        play(""""spin":{"x":0.2,"y":0.2,$limits}""")
        pad.performTouchInput {
            // Dragging to the pad's top-right corner points at 45 degrees. Clamped to radius 0.5,
            // that gives 0.5/√2 ≈ 0.3536 on each axis.
            moveTo(Offset(width.toFloat(), 0f))
            up()
        }
        val spins = drain().map { numbers(it) }
        // Every spin sent lies within the radius; 0.5001 allows for float rounding.
        assertTrue(spins.all { (x, y) -> hypot(x, y) <= 0.5001f })
        val (x, y) = spins.last()
        assertEquals(0.3536f, x, 0.001f)
        assertEquals(0.3536f, y, 0.001f)

        // A drag from the top to the bottom of the elevation control starts above 40 and ends at
        // the floor of 20, and it never goes below 20.
        rule.onNodeWithContentDescription("Neigung").performTouchInput {
            down(Offset(centerX, 2f))
            moveTo(Offset(centerX, height * 0.3f))
            moveTo(Offset(centerX, height.toFloat()))
            up()
        }
        val elevations = drain().map { numbers(it).single() }
        assertTrue(elevations.first() > 40f)
        assertEquals(20f, elevations.last())
        assertTrue(elevations.all { it >= 20f })
    }
}
