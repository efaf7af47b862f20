/*
 * The self-update end to end, through MainActivity and the real SelfUpdater, against the update
 * server's stand-in (stubs/) on updates.example:443, which the test JVM's settings point at this
 * machine. The update is the build's real APK (build/update-fixture.sh). Android's part is set on
 * Robolectric's package manager as a device has it: the installed app's signer, the archive's
 * package info (as Android's parser reads the file, with the certificate that signed it) and
 * whether unknown sources may install.
 */
package io.ellelio.billard.update

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.ObserverHandle
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.ellelio.billard.MainActivity
import io.ellelio.billard.stubs.UpdateServer
import java.io.File
import java.time.Duration
import java.util.Collections
import io.ellelio.billard.updateWorker
import java.util.concurrent.TimeUnit
import java.util.jar.JarFile
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock

@RunWith(AndroidJUnit4::class)
// The app's classes read Android's clock, which the test moves (ShadowSystemClock).
@Config(instrumentedPackages = ["io.ellelio.billard"])
class UpdateFlowTest {
    /**
     * The rule launches no activity. Each test launches its own ActivityScenario, some more than
     * once, and the rule only finds the Compose hierarchy on screen.
     */
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val folder = TemporaryFolder()

    /**
     * The fixture directory holds the served APK and latest.json, server.p12, server.cer,
     * other-package.apk and other-version.apk, all read below.
     */
    private val fixture = File(System.getProperty("billard.update"))
    private val update = File(fixture, "served/billard-1.25.0.apk")
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val packageManager get() = shadowOf(context.packageManager)
    /**
     * A fresh empty folder for each test is the server's root, so nothing is served until serve()
     * writes into it; the first "refused (404)" case relies on this.
     */
    private lateinit var served: File
    private lateinit var server: UpdateServer

    /** Every string the app writes into its Compose state, in order (status lines included). */
    private val written = Collections.synchronizedList(mutableListOf<String>())
    private lateinit var writes: ObserverHandle

    @Before fun start() {
        served = folder.newFolder("served")
        server = UpdateServer(served.toPath(), File(fixture, "server.p12").toPath())
        // The installed app starts out signed like the update, so the signer check passes until
        // the SIGNATURE case replaces it.
        installedSigner(signerOf(update))
        // Status lines replace one another between settle calls, so every String written to a
        // Compose State is recorded as it happens, to keep the ones that would otherwise be
        // missed.
        writes = Snapshot.registerGlobalWriteObserver { state -> ((state as? State<*>)?.value as? String)?.let(written::add) }
    }

    @After fun stop() {
        writes.dispose()
        server.close()
    }

    /** Serves the build's update, or [apk] under its name with a manifest of its size and hash. */
    private fun serve(apk: File? = null, change: JSONObject.() -> Unit = {}) {
        // A substitute APK is still copied under the update's own name, so the manifest's URL and
        // the download's cache path stay the same; only its contents differ.
        val file = apk ?: update
        file.copyTo(File(served, update.name), overwrite = true)
        val manifest = JSONObject(File(fixture, "served/latest.json").readText())
        // For a substitute APK, size and hash are set to its own, so those checks pass and the
        // later package, version or signer check is the one that fails.
        if (apk != null) manifest.put("size", apk.length()).put("sha256", ApkVerifierKt.sha256Hex(apk))
        // change is applied last, so a case can override any field, including the size and hash
        // set just above.
        File(served, "latest.json").writeText(manifest.apply(change).toString())
        // The archive info is registered at cacheDir/updates/<name>, the path where the download
        // lands, as the install URI checked below shows.
        packageManager.setPackageArchiveInfo(File(context.cacheDir, "updates/" + update.name).path, archiveInfo(file))
    }

    /** The archive as a device's package manager reads it (Robolectric's parser skips certificates). */
    private fun archiveInfo(apk: File): PackageInfo =
        context.packageManager.getPackageArchiveInfo(apk.path, 0)!!.apply { signingInfo = signedBy(signerOf(apk)) }

    /** The certificate that signed [apk] (its JAR signature). */
    private fun signerOf(apk: File): Signature = JarFile(apk).use { jar ->
        val entry = jar.getJarEntry("AndroidManifest.xml")
        // JarFile reports an entry's code signers only after the entry has been read to its end,
        // so the bytes are read and dropped.
        jar.getInputStream(entry).use { it.readBytes() }
        // single() fails unless exactly one signer is present; the first certificate in the path
        // is the signer's own.
        Signature(entry.codeSigners.single().signerCertPath.certificates.first().encoded)
    }

    private fun signedBy(signer: Signature) = SigningInfo().also { shadowOf(it).setSignatures(arrayOf(signer)) }

    private fun installedSigner(signer: Signature) {
        packageManager.getInternalMutablePackageInfo(context.packageName).signingInfo = signedBy(signer)
    }

    /**
     * Counts manifest requests over the server's whole life, so the count accumulates across the
     * several launches in one test.
     */
    private fun checks() = server.requests().count { it == "/download/latest.json" }

    private fun launch() = ActivityScenario.launch(MainActivity::class.java)

    /**
     * onActivity runs the block before it returns, so the instance it captured can be handed back.
     */
    private fun ActivityScenario<MainActivity>.activity(): MainActivity {
        lateinit var activity: MainActivity
        onActivity { activity = it }
        return activity
    }

    /** Waits (bounded) until the updater's worker thread has run what is queued, then applies what it posted. */
    private fun settle(activity: MainActivity) {
        // The empty task finishes only after everything queued before it on the worker, bounded to
        // 30 s. waitForIdle then runs what the worker posted to the main thread.
        activity.updateWorker().submit {}.get(30, TimeUnit.SECONDS)
        rule.waitForIdle()
    }

    /**
     * The clock is moved forward before the activity passes through STARTED to RESUMED, so the
     * resume's check sees the elapsed time.
     */
    private fun resumeAfter(scenario: ActivityScenario<MainActivity>, time: Duration) {
        ShadowSystemClock.advanceBy(time)
        scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        settle(scenario.activity())
    }

    /**
     * After Later, 29 minutes bring no new request and 31 minutes bring one, so the half-hour wait
     * ends somewhere between 29 and 31 minutes.
     */
    @Test fun newerUpdateShowsTheBannerLaterHidesItAndChecksWaitHalfAnHour() {
        serve()
        launch().use { scenario ->
            settle(scenario.activity())
            rule.onNodeWithText("Update 1.25.0 available").assertExists()
            rule.onNodeWithText("New tables and a steadier cue.").assertExists()
            // onCreate's check is forced; onResume right after it asks no more.
            assertEquals(1, checks())
            rule.onNodeWithText("Later").performClick()
            rule.onNodeWithText("Update 1.25.0 available").assertDoesNotExist()
            resumeAfter(scenario, Duration.ofMinutes(29))
            assertEquals(1, checks())
            resumeAfter(scenario, Duration.ofMinutes(2))
            assertEquals(2, checks())
            rule.onNodeWithText("Update 1.25.0 available").assertExists()
        }
    }

    /**
     * The case names mark versionCode 7 as the same version and 6 as older. The padding pushes the
     * manifest past 16 * 1024 bytes, and the upper-cased hash makes it invalid.
     */
    @Test fun sameOrOlderVersionRefusedStatusOversizedOrInvalidManifestShowNoBanner() {
        val cases = linkedMapOf<String, () -> Unit>(
            "refused (404)" to {},
            "same version" to { serve { put("versionCode", 7) } },
            "older version" to { serve { put("versionCode", 6) } },
            "over 16 KiB" to { serve { put("padding", "x".repeat(16 * 1024)) } },
            "invalid" to { serve { put("sha256", getString("sha256").uppercase()) } },
        )
        // The cases run in insertion order. Each launch makes exactly one request, so the running
        // count after the nth case is n.
        cases.entries.forEachIndexed { index, (case, setUp) ->
            setUp()
            launch().use {
                settle(it.activity())
                assertEquals(case, index + 1, checks())
                rule.onNodeWithText("Update now").assertDoesNotExist()
            }
        }
    }

    @Test fun updateNowAsksForUnknownSourcesThenDownloadsVerifiesAndInstalls() {
        serve()
        launch().use { scenario ->
            val activity = scenario.activity()
            settle(activity)
            // Turned off only after the launch's check has settled, so the refusal comes at the
            // moment Update now is tapped.
            packageManager.setCanRequestPackageInstalls(false)
            rule.onNodeWithText("Update now").performClick()
            settle(activity)
            val settings = shadowOf(activity).nextStartedActivity
            assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.action)
            assertEquals("package:io.ellelio.billard", settings.dataString)
            rule.onNodeWithText("Allow installs from this source, then tap “Update now” again.").assertExists()

            packageManager.setCanRequestPackageInstalls(true)
            // Clears the strings from the first tap, so the status lines below come only from this
            // download.
            written.clear()
            rule.onNodeWithText("Update now").performClick()
            settle(activity)
            val statuses = written.filter { it.startsWith("Downloading update … ") || it == "Verifying update …" }
            assertEquals("Verifying update …", statuses.last())
            val percents = statuses.dropLast(1).map { it.removePrefix("Downloading update … ").removeSuffix(" %").toInt() }
            assertEquals(0, percents.first())
            assertEquals(100, percents.last())
            // More than two percentages, all rising, show that progress was reported in between,
            // not just at 0 and 100.
            assertTrue(percents.toString(), percents.size > 2 && percents.zipWithNext().all { (a, b) -> a < b })

            val install = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
            assertEquals("content://io.ellelio.billard.update.fileprovider/updates/billard-1.25.0.apk", install.dataString)
            assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
            // The URI names the verified download, which stays for the installer to read.
            assertArrayEquals(update.readBytes(), File(context.cacheDir, "updates/billard-1.25.0.apk").readBytes())
            // Once the install has started, the banner is gone.
            rule.onNodeWithText("Update now").assertDoesNotExist()
        }
    }

    @Test fun aWrongSizeHashPackageVersionOrSignerFailsNamingItAndLeavesNoFile() {
        // Set once; it holds for every launch in the loop below.
        packageManager.setCanRequestPackageInstalls(true)
        val cases = linkedMapOf<String, () -> Unit>(
            "SIZE" to { serve { put("size", getLong("size") + 1) } },
            "HASH" to { serve { put("sha256", "0".repeat(64)) } },
            "PACKAGE" to { serve(File(fixture, "other-package.apk")) },
            "VERSION" to { serve(File(fixture, "other-version.apk")) },
            "SIGNATURE" to { serve(); installedSigner(Signature(File(fixture, "server.cer").readBytes())) },
        )
        // SIGNATURE comes last, so the installed signer is replaced only after the earlier cases
        // have run with the matching one.
        for ((reason, setUp) in cases) {
            setUp()
            launch().use { scenario ->
                val activity = scenario.activity()
                settle(activity)
                rule.onNodeWithText("Update now").performClick()
                settle(activity)
                rule.onNodeWithText("Update failed: $reason").assertExists()
                // list() is non-null only if the updates directory exists; an empty list shows the
                // failed download was deleted.
                assertEquals(reason, emptyList<String>(), File(context.cacheDir, "updates").list()!!.toList())
                // A failed verification starts no installer.
                assertNull(reason, shadowOf(activity).nextStartedActivity)
            }
        }
    }
}
