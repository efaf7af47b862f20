/*
 * The theme through MainActivity: the location in the engine's state picks the palette that the
 * screen is drawn with, by exact name, any other name giving the club palette.
 */
package io.ellelio.billard

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.InspectableValue
import androidx.compose.ui.platform.isDebugInspectorInfoEnabled
import androidx.compose.ui.semantics.SemanticsInfo
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(shadows = [RecordingWebView::class])
class ThemeTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Before fun inspect() { isDebugInspectorInfoEnabled = true }
    @After fun stopInspecting() { isDebugInspectorInfoEnabled = false }

    /** The colour of the screen's outermost background after the engine reports [location]. */
    private fun backgroundAt(location: String): Color {
        rule.activity.engineBridge().onState(readyState("menu", "\"location\":\"$location\""))
        rule.waitForIdle()
        fun backgrounds(info: SemanticsInfo): List<Color> = info.getModifierInfo()
            .mapNotNull { (it.modifier as? InspectableValue)?.takeIf { v -> v.nameFallback == "background" }?.valueOverride as? Color } +
            info.childrenInfo.flatMap { backgrounds(it) }
        return backgrounds(rule.onRoot().fetchSemanticsNode().layoutInfo as SemanticsInfo).first()
    }

    @Test fun paletteFollowsTheLocationByExactName() {
        assertEquals(Color(0xFF090914), backgroundAt("miami"))
        assertEquals(Color(0xFF0D0B0A), backgroundAt("dive"))
        assertEquals(Color(0xFF080D0B), backgroundAt("Miami"))
    }
}
