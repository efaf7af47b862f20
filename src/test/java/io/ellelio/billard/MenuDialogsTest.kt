/*
 * The menu's dialogs and the controls tour through MainActivity, with the engine's part played:
 * settings reach applySettings under their keys, the stealth choice reaches applyStealth with its
 * preview clip, the guide opens the tour, about shows the version, and the tour's steps, device
 * switch, close, seen mark and first-game opening with its pause and resume.
 */
package io.ellelio.billard

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.ellelio.billard.ui.markTourSeen
import io.ellelio.billard.ui.tourSeen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * RecordingWebView.scripts is reached through the class, not an instance, so it outlives each
 * activity the rule starts; clearing it before every test keeps one test's recorded scripts out of
 * the next.
 */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [RecordingWebView::class])
class MenuDialogsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Before fun clear() = RecordingWebView.scripts.clear()

    /**
     * Scrolls first, so labels below the small default window are still reached; onNodeWithText
     * fails the test if the text matches no node or more than one.
     */
    private fun click(text: String) = rule.scrollAndTap(text)

    /**
     * Searches the view tree depth first from the decor view and returns the first PlayerView in
     * child order, or null if there is none; the stealth test reads its player from here.
     */
    private fun playerView(view: View = rule.activity.window.decorView): PlayerView? = when (view) {
        is PlayerView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { playerView(view.getChildAt(it)) }
        else -> null
    }

    /**
     * The pushed state names only lang, sound and volume, yet the applied JSON also carries guides
     * and ambience, values the state never named. Comparing toString() also fixes the key order,
     * because Android's JSONObject keeps insertion order.
     */
    @Test fun settingsStartFromTheStateAndReachApplySettings() {
        rule.pushState(readyState("menu", """"settings":{"lang":"en","sound":false,"volume":0.5}"""))
        click("Settings")
        rule.onNodeWithText("AIM GUIDE").assertExists()
        click("Deutsch")
        rule.onNodeWithText("ZIELHILFE").assertExists()
        click("Hoch")
        click("Übernehmen")
        assertEquals(
            """{"lang":"de","guides":"ghost","sound":false,"ambience":true,"volume":0.5,"quality":"high"}""",
            lastJsonArgument("applySettings").toString(),
        )
        // Applying also closes the dialog.
        rule.onNodeWithText("ZIELHILFE").assertDoesNotExist()
    }

    @Test fun stealthChoiceReachesApplyStealthAndThePreviewFollows() {
        rule.pushState(readyState("menu"))
        rule.onNodeWithText("Einstellungen").performScrollTo().performTouchInput { down(center) }
        // MenuTest shows the stealth dialog opening between 2 500 and 3 100 ms of holding, so 3
        // 100 ms is past that point.
        rule.mainClock.advanceTimeBy(3_100)
        rule.onNodeWithText("Einstellungen").performTouchInput { up() }
        // The player is taken once and kept, so the later checks show that this same ExoPlayer
        // changes its item and is finally released.
        val player = playerView()!!.player as ExoPlayer
        assertTrue(player.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("game/help/stealth-both.mp4"))
        click("Linie")
        // Lets the change of clip land before the player's current item is read.
        rule.waitForIdle()
        assertEquals("asset:///game/help/stealth-line.mp4", player.currentMediaItem!!.localConfiguration!!.uri.toString())
        click("Deutlich")
        click("Übernehmen")
        // Both choices reach applyStealth as quoted string arguments, and it is the last command
        // posted.
        assertEquals("applyStealth(\"line\",\"clear\")", postedCommands().last())
        rule.onNodeWithText("ANZEIGE").assertDoesNotExist()
        assertTrue(player.isReleased)
    }

    @Test fun guideOpensTheTourAndAboutShowsTheVersion() {
        rule.pushState(readyState("menu"))
        click("Über die App")
        rule.onNodeWithText("Version ${BuildConfig.VERSION_NAME}").assertExists()
        click("Schließen")
        click("Anleitung")
        click("Steuerung zeigen")
        rule.onNodeWithText("SCHRITT 1 VON 5").assertExists()
        rule.onNodeWithText("SNOOKER").assertDoesNotExist()
    }

    /**
     * Two steps forward and one back land on step 2, and switching to Controller starts again at
     * step 1. Four more steps reach step 5. Opened from the menu, the tour marks itself seen and
     * never posts setPaused.
     */
    @Test fun tourStepsSwitchDeviceAndCloseSeen() {
        rule.pushState(readyState("menu"))
        click("Anleitung")
        click("Steuerung zeigen")
        click("Weiter")
        click("Weiter")
        click("Zurück")
        rule.onNodeWithText("SCHRITT 2 VON 5").assertExists()
        click("Controller")
        rule.onNodeWithText("SCHRITT 1 VON 5").assertExists()
        repeat(4) { click("Weiter") }
        click("Los geht’s")
        rule.onNodeWithText("SCHRITT 5 VON 5").assertDoesNotExist()
        assertTrue(tourSeen(rule.activity))
        assertFalse(postedCommands().any { it.startsWith("setPaused") })
    }

    /**
     * An online game does not open the tour even after 1 500 ms. An AI game reached from the menu
     * opens it between 800 and 1 000 ms. With autoAdvance off, the clock moves only by the amounts
     * given.
     */
    @Test fun tourOpensItselfInAFirstGameAndPausesUntilClosed() {
        rule.pushState(readyState("playing", """"mode":"online""""))
        rule.mainClock.advanceTimeBy(1_500)
        rule.onNodeWithText("SCHRITT 1 VON 5").assertDoesNotExist()
        rule.pushState(readyState("menu"))
        rule.mainClock.autoAdvance = false
        rule.pushState(readyState("playing", """"mode":"ai""""))
        rule.mainClock.advanceTimeBy(800)
        rule.onNodeWithText("SCHRITT 1 VON 5").assertDoesNotExist()
        rule.mainClock.advanceTimeBy(200)
        rule.onNodeWithText("SCHRITT 1 VON 5").assertExists()
        rule.mainClock.autoAdvance = true
        assertEquals("setPaused(true)", postedCommands().last())
        // Plays the engine's answer to setPaused(true), so the tour closes on a paused game.
        rule.pushState(readyState("playing", """"mode":"ai","paused":true"""))
        // The back dispatcher is driven on the UI thread. Going back closes the tour, which then
        // sends setPaused(false).
        rule.activity.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
        rule.onNodeWithText("SCHRITT 1 VON 5").assertDoesNotExist()
        assertEquals("setPaused(false)", postedCommands().last())
    }

    /**
     * The tour is marked seen before any game starts, so after 1 500 ms, past the 1 000 ms in
     * which it otherwise opens, it is still shut.
     */
    @Test fun seenTourStaysShutInANewGame() {
        markTourSeen(rule.activity)
        rule.pushState(readyState("playing", """"mode":"ai""""))
        rule.mainClock.advanceTimeBy(1_500)
        rule.onNodeWithText("SCHRITT 1 VON 5").assertDoesNotExist()
    }
}
