/*
 * The update banner through MainActivity: a pending update (handed in through the activity's
 * update-check bridge, as the check would) shows its version and notes in the device's language;
 * Update now starts the download, with both buttons off while busy, and Later hides the banner.
 */
package io.ellelio.billard

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.ellelio.billard.update.UpdateManifest
import java.util.concurrent.CountDownLatch
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(shadows = [RecordingWebView::class])
class UpdateBannerTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /** Holds the updater's one worker thread, so the download stays at its start during a test. */
    private val held = CountDownLatch(1)
    private val running = CountDownLatch(1)

    @Before fun pendingUpdate() {
        // Once it runs, the launch's own check is over and can't replace the manifest below.
        rule.activity.updateWorker().execute { running.countDown(); held.await() }
        running.await()
        rule.waitForIdle()
        val manifest = UpdateManifest(
            8, "1.25.0", UpdateManifest.apkUrl("1.25.0"), "a".repeat(64), 1000L, 24,
            "b".repeat(64), "2026-12-01T00:00:00Z", "Neue Tische", "New tables",
        )
        MainActivity.callApplyUpdateCheck(rule.activity, manifest)
        rule.waitForIdle()
    }

    @After fun release() = held.countDown()

    @Test fun bannerShowsTheUpdateAndUpdateNowStartsIt() {
        rule.onNodeWithText("Update 1.25.0 available").assertExists()
        rule.onNodeWithText("New tables").assertExists()
        rule.onNodeWithText("Neue Tische").assertDoesNotExist()
        rule.onNodeWithText("Update now").performClick()
        rule.onNodeWithText("Downloading update … 0 %").assertExists()
        rule.onNodeWithText("Update now").assertIsNotEnabled()
        rule.onNodeWithText("Later").assertIsNotEnabled()
    }

    @Test fun laterHidesTheBanner() {
        rule.onNodeWithText("Later").performClick()
        rule.onNodeWithText("Update 1.25.0 available").assertDoesNotExist()
    }
}
