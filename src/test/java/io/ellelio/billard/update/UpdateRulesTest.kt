/*
 * The update's rules on their own: UpdateManifest.parse rejects each field that breaks its rule
 * (naming it) and takes its bounds, and ApkVerifier reports the first check that fails, in the
 * order size, hash, readable, package, version, signer, without reading an archive that already
 * failed on size or hash.
 */
package io.ellelio.billard.update

import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class UpdateRulesTest {
    /**
     * TemporaryFolder gives each test a fresh directory and deletes it after the test.
     */
    @get:Rule val folder = TemporaryFolder()

    /**
     * Both are 64-character lowercase hex strings that pass the format rule; the uppercase and
     * shortened variants below break it.
     */
    private val a = "a".repeat(64)
    private val b = "b".repeat(64)

    /**
     * The baseline passes every rule, so each rejected case breaks exactly one field. The notes
     * keep padding in "de" so that trimming can be checked.
     */
    private fun manifest() = JSONObject()
        .put("versionCode", 8).put("versionName", "1.25.0").put("url", "https://updates.example/download/billard-1.25.0.apk")
        .put("sha256", a).put("signingCertSha256", b).put("size", 1000).put("minSdk", 24)
        .put("publishedAt", "2026-12-01T12:00:00Z").put("notes", JSONObject().put("de", " Neue Tische ").put("en", "New tables"))

    @Test fun parseRejectsEachBrokenFieldAndTakesItsBounds() {
        // Each entry pairs the expected message with a change that breaks one rule. A URL whose
        // version is not versionName, or one using http, is reported as "url mismatch", not "url".
        val rejected = listOf<Pair<String, JSONObject.() -> Unit>>(
            "versionCode" to { put("versionCode", 0) },
            "versionCode" to { remove("versionCode") },
            "versionName" to { put("versionName", "1.25") },
            "url mismatch" to { put("url", "https://updates.example/download/billard-1.24.0.apk") },
            "url mismatch" to { put("url", "http://updates.example/download/billard-1.25.0.apk") },
            "sha256" to { put("sha256", a.uppercase()) },
            "signingCertSha256" to { put("signingCertSha256", b.drop(1)) },
            "size" to { put("size", 0) },
            "size" to { put("size", UpdateManifest.MAX_APK_BYTES + 1) },
            "minSdk" to { put("minSdk", 23) },
            "minSdk" to { put("minSdk", 100) },
            "publishedAt" to { put("publishedAt", " ") },
            "notes" to { remove("notes") },
            "notes text" to { getJSONObject("notes").put("en", "  ") },
        )
        for ((reason, change) in rejected) {
            // A fresh manifest is built each round, so earlier changes never carry over into later
            // cases.
            val text = manifest().apply(change).toString()
            try {
                UpdateManifest.parse(text)
                fail("accepted: $text")
            } catch (e: InvalidManifest) {
                // The JSON text is the assertion message, so a failure shows which document was
                // wrongly accepted or misnamed.
                assertEquals(text, reason, e.message)
            }
        }
        try {
            // A valid JSON array that is not an object still counts as "not json".
            UpdateManifest.parse("[]")
            fail("accepted a JSON array")
        } catch (e: InvalidManifest) {
            assertEquals("not json", e.message)
        }
        // Upper bounds are inclusive: MAX_APK_BYTES and minSdk 99 pass, while one more of each is
        // rejected above.
        val edges = UpdateManifest.parse(manifest().put("size", UpdateManifest.MAX_APK_BYTES).put("minSdk", 99).toString())
        assertEquals(UpdateManifest.MAX_APK_BYTES, edges.size)
        // Notes come back trimmed, so " Neue Tische " reads as "Neue Tische".
        assertEquals("Neue Tische", edges.notes("de"))
        assertEquals("New tables", edges.notes("en"))
    }

    @Test fun verifierReportsTheFirstFailingCheckInItsOrder() {
        val apk = folder.newFile("billard-1.25.0.apk").apply { writeText("an update") }
        // The hash is taken over the real file, so the good manifest passes the hash check.
        val sha = ApkVerifierKt.sha256Hex(apk)
        val good = UpdateManifest(8, "1.25.0", UpdateManifest.apkUrl("1.25.0"), sha, apk.length(), 24, a, "now", "de", "en")
        // Installed version 7 makes the archive's version 8 an update, and the signer set {a}
        // matches the good manifest.
        val installed = InstalledApp(7, setOf(a))
        val archive = ArchiveInfo("io.ellelio.billard", 8, setOf(a))
        val cases = listOf(
            // Each case also breaks every later check, so only the first may be named.
            Triple("SIZE", good.copy(size = apk.length() + 1, sha256 = b), null),
            Triple("HASH", good.copy(sha256 = sha.uppercase()), null),
            Triple("UNREADABLE", good, null),
            Triple("PACKAGE", good, ArchiveInfo("io.ellelio.other", 9, emptySet())),
            Triple("VERSION", good, archive.copy(versionCode = 9, certSha256 = setOf(b))),
            Triple("SIGNATURE", good, archive.copy(certSha256 = emptySet())),
            Triple("SIGNATURE", good, archive.copy(certSha256 = setOf(a, b))),
            Triple("SIGNATURE", good.copy(signingCertSha256 = b), archive),
        )
        for ((reason, manifest, info) in cases) {
            val read = mutableListOf<File>()
            // The reader records every file it is asked to read and returns the case's archive
            // info. A null return stands for an unreadable archive.
            val verifier = ApkVerifier("io.ellelio.billard") { file: Any? -> read.add(file as File); info }
            assertEquals(reason, Verification.Failed(Verification.Reason.valueOf(reason)), verifier.verify(apk, manifest, installed))
            // Size and hash fail before the archive is read. Every later check reads the APK
            // exactly once.
            assertEquals(reason, if (reason == "SIZE" || reason == "HASH") emptyList() else listOf(apk), read)
        }
        val verifier = ApkVerifier("io.ellelio.billard") { _: Any? -> archive }
        assertEquals(Verification.Ok, verifier.verify(apk, good, installed))
        // File.length() is 0 for a missing file, so the size check fails first.
        assertEquals(Verification.Failed(Verification.Reason.SIZE), verifier.verify(File(folder.root, "missing.apk"), good, installed))
    }
}
