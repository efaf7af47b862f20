/*
 * The game canvas host through MainActivity: the page and the bridge at launch, the bundled assets
 * and outside links, and the WebView following the activity's lifecycle until it is destroyed.
 */
package io.ellelio.billard

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.ellelio.billard.bridge.GameEngineController
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/** Records what the app asks of the WebView's lifecycle, and any script it still runs. */
@Implements(WebView::class)
class LifecycleWebView : ShadowWebView() {
    /**
     * Each override appends its own tag before the shadow's own behaviour runs, so `calls` keeps
     * the exact order of pause, resume and destroy requests.
     */
    @Implementation override fun onPause() { calls += "pause"; super.onPause() }
    @Implementation override fun onResume() { calls += "resume"; super.onResume() }
    @Implementation override fun destroy() { calls += "destroy"; super.destroy() }
    /**
     * Records the script but does not pass it to the shadow. Any bridge command that still reaches
     * the view therefore shows up as a "script" entry between the lifecycle tags.
     */
    @Implementation override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        calls += "script"
    }

    /**
     * Shared across every instance and test. The lifecycle test clears it before changing state,
     * so only the calls made by those changes are compared.
     */
    companion object { val calls = mutableListOf<String>() }
}

/**
 * Uses LifecycleWebView rather than RecordingWebView, so scripts here appear only as "script" in
 * `calls` and not in RecordingWebView's list.
 */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [LifecycleWebView::class])
class CanvasHostTest {
    /**
     * The rule launches MainActivity before each test, so `rule.activity` already holds the game
     * WebView and its client.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A main-frame GET with a gesture and no headers; only the URL changes between calls.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    /**
     * Getters, not stored values: each access searches the current view tree and reads the client
     * installed on that view.
     */
    private val webView get() = rule.activity.gameWebView()
    private val client get() = shadowOf(webView).webViewClient

    /**
     * The page URL carries `native=1`, and the bridge object is registered under AndroidBillard.
     */
    @Test fun launchLoadsTheGamePageWithTheBridge() {
        assertEquals("https://appassets.androidplatform.net/assets/game/index.html?native=1", shadowOf(webView).lastLoadedUrl)
        assertTrue(shadowOf(webView).getJavascriptInterface("AndroidBillard") is GameEngineController)
    }

    /**
     * The `!!` requires a response for every asset path, even a bad one. The page comes back as
     * 200 with type text/html and the same bytes as the asset file. A path that climbs out with
     * `../` gets 403, and an unknown file gets 404.
     */
    @Test fun bundledAssetsAreServedWithTheirTypeAndGuarded() {
        fun fetch(path: String) = client.shouldInterceptRequest(webView, request("https://appassets.androidplatform.net/assets/game/$path"))!!
        val page = fetch("index.html")
        assertEquals(200, page.statusCode)
        assertEquals("text/html", page.mimeType)
        assertArrayEquals(rule.activity.assets.open("game/index.html").readBytes(), page.data.readBytes())
        assertEquals(403, fetch("../secret.txt").statusCode)
        assertEquals(404, fetch("missing.js").statusCode)
    }

    @Test fun outsideLinksOpenOutsideAndOtherSchemesAreDropped() {
        val activity = shadowOf(rule.activity)
        // Empties the queue of activities started so far, so the next read sees only what the link
        // below starts.
        while (activity.nextStartedActivity != null) Unit
        // Returning true keeps the WebView from loading the link itself. An https link starts
        // ACTION_VIEW with the same URL, while mailto is also taken but starts nothing.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://example.org/rules")))
        val started = activity.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://example.org/rules", started.dataString)
        assertTrue(client.shouldOverrideUrlLoading(webView, request("mailto:club@example.org")))
        assertNull(activity.nextStartedActivity)
    }

    /**
     * Moving back to STARTED pauses the view and RESUMED resumes it. DESTROYED pauses and then
     * destroys it. The command sent afterwards, with the main looper idled so anything it posted
     * has run, must add no "script" entry.
     */
    @Test fun webViewPausesAndResumesWithTheActivityAndIsDetachedAndDestroyedWithIt() {
        val bridge = rule.activity.engineBridge()
        LifecycleWebView.calls.clear()
        val scenario = rule.activityRule.scenario
        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        assertEquals(listOf("pause", "resume"), LifecycleWebView.calls)
        scenario.moveToState(Lifecycle.State.DESTROYED)
        bridge.setPaused(true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("pause", "resume", "pause", "destroy"), LifecycleWebView.calls)
    }
}
