/*
 * The start (run through ./start, see README): launches MainActivity under Robolectric, Android's
 * stand-in here, as Android launches it — the launcher intent, or a VIEW intent for an invite link
 * (-Dlink=billard://join?room=CODE). It plays the engine's part by pushing the state JSON that
 * -Dstate names (a file or the JSON itself; ready on the menu by default), then prints the bridge
 * commands the app sent and the text on the screen, and writes target/start.png where native
 * graphics run. With -Dserve=update the update server's stand-in (stubs/) serves the build's
 * update, so the update banner shows. Its name keeps it out of the test run.
 */
package io.ellelio.billard

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.ellelio.billard.stubs.UpdateServer
import java.io.File
import java.nio.file.Paths
import java.util.concurrent.TimeUnit
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(shadows = [RecordingWebView::class])
class StartApp {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun start() {
        val link = System.getProperty("link").orEmpty()
        val intent = if (link.isBlank()) {
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        }
        intent.setClass(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        val named = System.getProperty("state").orEmpty().ifBlank { readyState("menu") }
        val state = if (File(named).isFile) File(named).readText() else named
        val update = Paths.get(System.getProperty("billard.update"))
        val server = if (System.getProperty("serve") == "update") UpdateServer(update.resolve("served"), update.resolve("server.p12")) else null
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            rule.waitForIdle()
            scenario.onActivity {
                println("page: " + shadowOf(it.gameWebView()).lastLoadedUrl)
                it.engineBridge().onState(state)
                // The update check runs on the updater's worker: wait until it has answered.
                it.updateWorker().submit {}.get(30, TimeUnit.SECONDS)
            }
            rule.waitForIdle()
            println("bridge commands sent:")
            sentCommands().forEach { println("  $it") }
            println("text on the screen:")
            rule.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes().forEach { node ->
                val text = node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ")
                    ?: node.config.getOrNull(SemanticsProperties.EditableText)?.text
                if (!text.isNullOrBlank()) println("  $text")
            }
            if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
                val png = File("target/start.png").absoluteFile.apply { parentFile.mkdirs() }
                scenario.onActivity { activity ->
                    val view = activity.window.decorView
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
                println("screen: $png")
            }
        }
        server?.close()
    }
}
