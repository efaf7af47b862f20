/*
 * Bridges native code and a JavaScript game engine running inside a WebView. Commands go out as
 * JavaScript snippets posted to the main thread and run against window.__billardNative, each
 * guarded so nothing happens when that object is absent. The engine reports back through the
 * @JavascriptInterface methods onState and onError, which update a StateFlow that observers
 * collect. attach must be called with the live WebView before commands take effect; before attach
 * or after detach they are silently dropped.
 */
package io.ellelio.billard.bridge

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.json.JSONArray
import org.json.JSONObject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class GameEngineController {

    /**
     * Single source of truth for the UI; only this class writes it, everyone else reads the
     * read-only view below.
     */
    private val _state = MutableStateFlow(GameState())
    val state: StateFlow<GameState> = _state.asStateFlow()

    /**
     * Volatile because attach and detach may run on a different thread than the posted runnables
     * that read it.
     */
    @Volatile private var webView: WebView? = null
    /**
     * WebView methods must be called on the UI thread, so every call is posted through this
     * handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Bind the live WebView. */
    fun attach(view: WebView) {
        webView = view
    }

    fun detach() {
        webView = null
    }

    // ---- Native -> JS --------------------------------------------------

    private fun eval(js: String) {
        // The WebView is read when the runnable runs, not when it is posted, so a detach in
        // between drops the call.
        mainHandler.post { webView?.evaluateJavascript(js, null) }
    }

    /**
     * JSONObject.quote turns the id into a JavaScript string literal, e.g. a"b becomes "a\"b", so
     * ids cannot break the snippet.
     */
    fun action(id: String) =
        eval("window.__billardNative&&window.__billardNative.action(${JSONObject.quote(id)})")

    fun chooseOption(id: String) =
        eval("window.__billardNative&&window.__billardNative.chooseOption(${JSONObject.quote(id)})")

    /**
     * Floats use Kotlin's toString, e.g. 0.25f becomes 0.25, a valid JavaScript number.
     */
    fun setSpin(spinX: Float, spinY: Float) =
        eval("window.__billardNative&&window.__billardNative.setSpin($spinX,$spinY)")

    fun resetSpin() = eval("window.__billardNative&&window.__billardNative.resetSpin()")

    fun toggleReplay() = eval("window.__billardNative&&window.__billardNative.toggleReplay()")

    fun cycleCamera() = eval("window.__billardNative&&window.__billardNative.cycleCamera()")

    fun toggleFineAim() = eval("window.__billardNative&&window.__billardNative.toggleFineAim()")

    fun setPaused(paused: Boolean) =
        eval("window.__billardNative&&window.__billardNative.setPaused($paused)")

    fun restart() = eval("window.__billardNative&&window.__billardNative.restart()")

    fun mainMenu() = eval("window.__billardNative&&window.__billardNative.mainMenu()")

    fun reload() {
        // State returns to not-ready with no error immediately, so observers show the boot state
        // before the page has even reloaded.
        _state.value = _state.value.copy(ready = false, bootError = null) // back to boot
        mainHandler.post { webView?.reload() }
    }

    fun beginPowerPull() = eval("window.__billardNative&&window.__billardNative.beginPowerPull()")

    fun setPowerPull(value: Float) =
        eval("window.__billardNative&&window.__billardNative.setPowerPull($value)")

    fun releasePowerPull(cancelled: Boolean) =
        eval("window.__billardNative&&window.__billardNative.releasePowerPull($cancelled)")

    fun setElevation(elevation: Float) =
        eval("window.__billardNative&&window.__billardNative.setElevation($elevation)")

    fun toggleStealthLens() =
        eval("window.__billardNative&&window.__billardNative.toggleStealthLens()")

    fun nominate(ball: Int) =
        eval("window.__billardNative&&window.__billardNative.nominate($ball)")

    /** Hand the engine the user's settings as a JSON object. */
    fun applySettings(settings: Map<String, Any>) {
        val obj = JSONObject()
        // Each map entry becomes one top-level key of the settings object.
        for ((k, v) in settings) obj.put(k, v)
        // The object is serialized and then quoted, so the engine receives a JSON string it has to
        // parse, not an object literal.
        eval("window.__billardNative&&window.__billardNative.applySettings(${JSONObject.quote(obj.toString())})")
    }

    fun applyStealth(mode: String, strength: String) =
        eval("window.__billardNative&&window.__billardNative.applyStealth(${JSONObject.quote(mode)},${JSONObject.quote(strength)})")

    fun preview(kind: String, location: String) =
        eval("window.__billardNative&&window.__billardNative.preview(${JSONObject.quote(kind)},${JSONObject.quote(location)})")

    /**
     * Start a match with one bridge call.
     * The online fields are only sent when mode is "online".
     */
    fun startGame(
        kind: String,
        mode: String,
        name0: String,
        name1: String,
        level: Int,
        eightRules: String,
        location: String,
        onlineAction: String = "create",
        onlineCode: String = "",
    ) {
        val obj = JSONObject().apply {
            put("kind", kind)
            put("mode", mode)
            // Player names go as a two-element array in the order name0, name1.
            put("names", JSONArray().put(name0).put(name1))
            put("level", level)
            put("eightRules", eightRules)
            put("location", location)
            // Only an exact match on "online" adds these fields; for any other mode the defaults
            // are never sent.
            if (mode == "online") {
                put("onlineAction", onlineAction)
                put("onlineCode", onlineCode)
            }
        }
        eval("window.__billardNative&&window.__billardNative.startGame(${JSONObject.quote(obj.toString())})")
    }

    // ---- JS -> Native --------------------------------------------------

    @JavascriptInterface
    fun onState(json: String) {
        // Runs on the WebView's bridge thread; malformed JSON, or a null result, leaves the
        // current state untouched.
        val parsed = runCatching { GameStateKt.parseGameState(json) }.getOrNull() ?: return
        // A successful update clears any earlier error, so an old onError message does not linger.
        _state.value = parsed.copy(bootError = null)
    }

    @JavascriptInterface
    fun onError(message: String) = reportError(message)

    fun reportError(message: String) {
        // Only the bootError field changes; every other field keeps its current value.
        _state.value = _state.value.copy(bootError = message)
    }
}
