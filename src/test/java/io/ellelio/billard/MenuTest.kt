/*
 * The start menu through MainActivity, with the engine's part played: previews, the startGame
 * JSON, the join code's rules, and the Settings box's tap, 3 s hold and slide-off.
 */
package io.ellelio.billard

import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Runs the posted bridge calls, then returns them. */
internal fun postedCommands(): List<String> {
    shadowOf(Looper.getMainLooper()).idle()
    return sentCommands()
}

/** The JSON object handed as the one string argument of the last [name] command. */
internal fun lastJsonArgument(name: String): JSONObject {
    val call = postedCommands().last { it.startsWith("$name(") }
    return JSONObject(JSONArray("[" + call.removePrefix("$name(").removeSuffix(")") + "]").getString(0))
}

/** Scrolls [text] into the window (the default one is 320 x 470 dp), then taps it. */
internal fun AndroidComposeTestRule<*, MainActivity>.scrollAndTap(text: String) {
    onNodeWithText(text).performScrollTo().performClick()
}

/** Plays the engine: [json] in through AndroidBillard, then waits for the screen. */
internal fun AndroidComposeTestRule<*, MainActivity>.pushState(json: String) {
    activity.engineBridge().onState(json)
    waitForIdle()
}

@RunWith(AndroidJUnit4::class)
@Config(shadows = [RecordingWebView::class])
class MenuTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Before fun menu() {
        RecordingWebView.scripts.clear()
        rule.pushState(readyState("menu"))
    }

    @Test fun gameAndLocationTapsPreview() {
        rule.scrollAndTap("Snooker")
        rule.scrollAndTap("Vice Lounge")
        assertEquals(listOf("preview(\"snooker\",\"club\")", "preview(\"snooker\",\"miami\")"), postedCommands())
    }

    @Test fun playSendsTheChosenGame() {
        rule.scrollAndTap("Route 66")
        rule.scrollAndTap("Gegen KI")
        rule.scrollAndTap("Profi")
        rule.scrollAndTap("Kneipe")
        rule.onNode(hasSetTextAction()).performScrollTo().performTextInput("Ada")
        rule.scrollAndTap("Spielen")
        val game = lastJsonArgument("startGame")
        assertEquals(
            """{"kind":"8ball","mode":"ai","names":["Ada",""],"level":3,"eightRules":"pub","location":"dive"}""",
            game.toString(),
        )
    }

    @Test fun joinCodeKeepsSixAllowedCharacters() {
        rule.scrollAndTap("Online")
        rule.scrollAndTap("Mit Code")
        val field = rule.onAllNodes(hasSetTextAction())[0]
        field.performTextInput("ab1c-")
        field.assertTextEquals("ABC")
        rule.onNodeWithText("Raum beitreten").assertIsNotEnabled()
        field.performTextInput("ioe9xyz")
        field.assertTextEquals("ABCE9X")
        rule.onNodeWithText("Raum beitreten").assertIsEnabled()
        rule.scrollAndTap("Raum beitreten")
        val game = lastJsonArgument("startGame")
        assertEquals("join" to "ABCE9X", game.getString("onlineAction") to game.getString("onlineCode"))
    }

    @Test fun settingsTapOpensSettings() {
        rule.onNodeWithText("Einstellungen").performScrollTo().performTouchInput { click() }
        rule.onNodeWithText("ZIELHILFE").assertExists()
        rule.onNodeWithText("ANZEIGE").assertDoesNotExist()
    }

    @Test fun settingsHeldThreeSecondsOpensStealth() {
        val box = rule.onNodeWithText("Einstellungen").performScrollTo()
        box.performTouchInput { down(center) }
        rule.mainClock.advanceTimeBy(2_500)
        rule.onNodeWithText("ANZEIGE").assertDoesNotExist()
        rule.mainClock.advanceTimeBy(600)
        rule.onNodeWithText("ANZEIGE").assertExists()
        box.performTouchInput { up() }
        rule.onNodeWithText("ZIELHILFE").assertDoesNotExist()
    }

    @Test fun fingerSlidingOffOpensNeither() {
        val box = rule.onNodeWithText("Einstellungen").performScrollTo()
        // The node is the label inside the box, so the finger goes 200 px left of the box's centre.
        box.performTouchInput { down(center); moveBy(Offset(-200f, 0f)) }
        rule.mainClock.advanceTimeBy(3_500)
        box.performTouchInput { up() }
        rule.onNodeWithText("ZIELHILFE").assertDoesNotExist()
        rule.onNodeWithText("ANZEIGE").assertDoesNotExist()
    }
}
