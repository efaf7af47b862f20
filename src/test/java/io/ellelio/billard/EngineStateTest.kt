/*
 * The engine's state in and the bridge commands out, run through MainActivity with the engine's
 * part played: states move the screen, errors show the boot error, Retry reloads, commands are
 * quoted JavaScript, and invite links reach the page URL or join the online room once ready.
 */
package io.ellelio.billard

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.ellelio.billard.ui.markTourSeen
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * The empty compose rule launches nothing itself. Each test starts its own activity through
 * `launch`, so it can choose the starting intent.
 */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [RecordingWebView::class])
class EngineStateTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * The indeterminate progress indicator that stays on screen while no ready state has been
     * accepted.
     */
    private val spinner = SemanticsMatcher.expectValue(SemanticsProperties.ProgressBarRangeInfo, ProgressBarRangeInfo.Indeterminate)

    /**
     * Marks the tour seen before any launch, and clears the script list, which the companion
     * object shares across tests.
     */
    @Before fun setUp() {
        markTourSeen(ApplicationProvider.getApplicationContext())
        RecordingWebView.scripts.clear()
    }

    /** Launches MainActivity as Android does; Robolectric's controller also delivers later links. */
    private fun launch(link: String? = null, body: (ActivityController<MainActivity>) -> Unit) {
        // Without a link the intent matches a home-screen launch (MAIN with LAUNCHER). With a link
        // it is VIEW with BROWSABLE, as a tapped web link arrives.
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val intent = if (link == null) Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        else Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        // `setup()` takes the activity through create, start and resume before the body runs.
        val app = Robolectric.buildActivity(MainActivity::class.java, intent.setClass(context, MainActivity::class.java)).setup()
        // The `finally` block tears the activity down even when an assertion fails, so no activity
        // outlives its test.
        try {
            rule.waitForIdle()
            body(app)
        } finally {
            app.pause().stop().destroy()
        }
    }

    /**
     * Hands the JSON to `onState` as the page would, then waits until the UI shows the result.
     */
    private fun ActivityController<MainActivity>.push(json: String) {
        get().engineBridge().onState(json)
        rule.waitForIdle()
    }

    /** The JSON object that a `startGame("…")` command hands the engine, unquoted. */
    private fun startGameArgument(command: String) =
        JSONObject(JSONArray("[" + command.removePrefix("startGame(").removeSuffix(")") + "]").getString(0))

    /**
     * The truncated JSON and the state with a nameless player are both rejected. The second would
     * otherwise be ready on the default "menu" screen, so the spinner still showing proves the
     * whole state was dropped. Later, invalid JSON leaves the accepted menu in place.
     */
    @Test fun stateMovesTheScreenAndMalformedJsonChangesNothing() = launch { app ->
        rule.onNode(spinner).assertExists()
        app.push("""{"ready":true,"screen":""")
        app.push("""{"ready":true,"players":[{"score":"1"}]}""")
        rule.onNode(spinner).assertExists()
        app.push(readyState("menu"))
        rule.onNode(spinner).assertDoesNotExist()
        rule.onNodeWithText("Spielen").assertExists()
        app.push("{not json")
        rule.onNodeWithText("Spielen").assertExists()
    }

    /**
     * An engine error replaces the spinner with its message.
     */
    @Test fun errorsShowTheBootErrorAndRetryReloads() = launch { app ->
        app.get().engineBridge().onError("Engine kaputt")
        rule.waitForIdle()
        rule.onNodeWithText("Engine kaputt").assertExists()
        rule.onNode(spinner).assertDoesNotExist()

        // A new state clears the error; then a failed subresource is ignored, a failed page shown.
        app.push("""{"ready":false}""")
        rule.onNode(spinner).assertExists()
        // Builds a load error for the game page, with code -2, that is either for the main frame
        // or for a subresource.
        fun loadError(mainFrame: Boolean) {
            val view = app.get().gameWebView()
            val request = object : WebResourceRequest {
                override fun getUrl() = Uri.parse("https://appassets.androidplatform.net/assets/game/index.html")
                override fun isForMainFrame() = mainFrame
                override fun isRedirect() = false
                override fun hasGesture() = false
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            }
            val error = object : WebResourceError() {
                override fun getErrorCode() = -2
                override fun getDescription(): CharSequence = "net::ERR_NAME_NOT_RESOLVED"
            }
            shadowOf(view).webViewClient.onReceivedError(view, request, error)
        }
        // A failed subresource leaves the loading screen as it is.
        loadError(mainFrame = false)
        rule.waitForIdle()
        rule.onNode(spinner).assertExists()
        // A failed main frame is shown as "Load error", then the code, a colon and the
        // description.
        loadError(mainFrame = true)
        rule.waitForIdle()
        rule.onNodeWithText("Load error -2: net::ERR_NAME_NOT_RESOLVED").assertExists()

        // Retry brings the spinner back, removes the error text and reloads the WebView exactly
        // once.
        rule.onNodeWithText("Erneut laden").performClick()
        rule.waitForIdle()
        rule.onNode(spinner).assertExists()
        rule.onNodeWithText("Load error", substring = true).assertDoesNotExist()
        assertEquals(1, shadowOf(app.get().gameWebView()).reloadInvocations)
    }

    /**
     * Four commands are sent in order, so `sent[0]` to `sent[3]` match the calls below.
     */
    @Test fun commandsAreQuotedJavaScriptAndOnlineFieldsGoOnlyOnline() = launch { app ->
        app.get().engineBridge().let { engine ->
            engine.action("a\"b\\c")
            engine.applyStealth("line", "it's")
            engine.startGame("8ball", "match", "Anna", "Ben", 3, "bca", "bar", "join", "ABC123")
            engine.startGame("snooker", "online", "Anna", "", 2, "wpa", "club", "join", "ABC123")
        }
        rule.waitForIdle()
        val scripts = RecordingWebView.scripts.toList()
        // String arguments become JSON string literals, so the quote and backslash are escaped.
        // The guarded prefix calls the function only when `window.__billardNative` is defined.
        assertEquals("window.__billardNative&&window.__billardNative.action(\"a\\\"b\\\\c\")", scripts[0])
        val sent = sentCommands()
        // Arguments are joined by a bare comma, and a single quote stays unescaped inside the
        // double-quoted literal.
        assertEquals("applyStealth(\"line\",\"it's\")", sent[1])
        // `startGame` carries one JSON string, parsed here back into an object. For a non-online
        // mode, the online action and code passed in are left out.
        assertEquals(
            """{"kind":"8ball","mode":"match","names":["Anna","Ben"],"level":3,"eightRules":"bca","location":"bar"}""",
            startGameArgument(sent[2]).toString(),
        )
        // In online mode both online fields are added, and the empty second name is kept as an
        // empty string.
        assertEquals(
            """{"kind":"snooker","mode":"online","names":["Anna",""],"level":2,"eightRules":"wpa","location":"club",""" +
                """"onlineAction":"join","onlineCode":"ABC123"}""",
            startGameArgument(sent[3]).toString(),
        )
    }

    /**
     * The percent-encoded room value is appended unchanged after `&room=`.
     */
    @Test fun launchLinkRoomIsOnThePageUrl() = launch("billard://join?room=ab%2012") { app ->
        assertEquals(
            "https://appassets.androidplatform.net/assets/game/index.html?native=1&room=ab%2012",
            shadowOf(app.get().gameWebView()).lastLoadedUrl,
        )
    }

    /**
     * A link delivered to the running activity sends nothing while the engine is not ready.
     */
    @Test fun laterLinkJoinsUpperCasedOnceReadyThenIsConsumed() = launch { app ->
        app.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("billard://join?room=xy34zz")))
        rule.waitForIdle()
        assertEquals(emptyList<String>(), sentCommands())
        // On the first ready state exactly one `startGame` follows. Kind and first name come from
        // the state, and level 4 comes from `aiLevel`. It uses online mode with join, and the room
        // code is upper-cased, so xy34zz becomes XY34ZZ.
        app.push(readyState("menu", """"kind":"snooker","settings":{"names":["Anna"],"aiLevel":4}"""))
        val joins = sentCommands().filter { it.startsWith("startGame(") }
        assertEquals(1, joins.size)
        val join = startGameArgument(joins[0])
        assertEquals(
            "snooker online join XY34ZZ Anna 4",
            listOf(join.getString("kind"), join.getString("mode"), join.getString("onlineAction"),
                join.getString("onlineCode"), join.getJSONArray("names").getString(0), join.getInt("level")).joinToString(" "),
        )
        // Consumed: readiness flipping again joins nothing more.
        app.push("""{"ready":false}""")
        // A second ready state adds no second `startGame`.
        app.push(readyState("menu"))
        assertEquals(1, sentCommands().count { it.startsWith("startGame(") })
    }
}
