/*
 * Plays the host's and the engine's part for tests: Robolectric runs no JavaScript, so the WebView
 * records every script the app asks it to run, and the engine's states go in through the object
 * registered as AndroidBillard, as the page would hand them over.
 */
package io.ellelio.billard

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import io.ellelio.billard.bridge.GameEngineController
import io.ellelio.billard.update.SelfUpdater
import java.util.concurrent.ExecutorService
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        scripts.add(script)
        super.evaluateJavascript(script, callback)
    }

    companion object {
        val scripts: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
    }
}

/** The game WebView that the activity's content holds. */
fun Activity.gameWebView(): WebView {
    fun find(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }
    return find(window.decorView) ?: error("no WebView")
}

/** The controller that the page reaches as AndroidBillard. */
fun Activity.engineBridge(): GameEngineController =
    shadowOf(gameWebView()).getJavascriptInterface("AndroidBillard") as GameEngineController

/** The bridge calls sent so far, e.g. `setPaused(true)`, without the guard in front of each. */
fun sentCommands(): List<String> = synchronized(RecordingWebView.scripts) {
    RecordingWebView.scripts.map { it.substringAfter("window.__billardNative&&window.__billardNative.") }
}

/** The bridge calls sent since the last call, then forgotten. */
fun drainCommands(): List<String> = sentCommands().also { RecordingWebView.scripts.clear() }

/** The updater's single worker thread, where update checks and downloads run. */
fun MainActivity.updateWorker(): ExecutorService {
    val updater = MainActivity::class.java.getDeclaredField("updater").apply { isAccessible = true }.get(this)
    return SelfUpdater::class.java.getDeclaredField("executor").apply { isAccessible = true }.get(updater) as ExecutorService
}

/** A ready engine on [screen], with [extra] JSON members added to the state. */
fun readyState(screen: String, extra: String = ""): String =
    """{"ready":true,"screen":"$screen"${if (extra.isEmpty()) "" else ",$extra"}}"""
