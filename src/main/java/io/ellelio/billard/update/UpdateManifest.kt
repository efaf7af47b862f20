/*
 * Parses a published JSON update manifest into an immutable record and rejects the whole document
 * by throwing InvalidManifest at the first field that fails a check. The checks follow the field
 * order: version code, version name, download URL (which must equal the one rebuilt from the
 * version name), two lowercase hex digests, size, SDK range, publish time and both note texts. The
 * companion constants bound the download and manifest sizes.
 */
package io.ellelio.billard.update

import org.json.JSONObject

/**
 * Das veröffentlichte Update-Manifest.
 */
data class UpdateManifest(
    val versionCode: Int,
    val versionName: String,
    val url: String,
    /** Lowercase-Hex SHA-256 des APK. */
    val sha256: String,
    val size: Long,
    val minSdk: Int,
    /** Signaturzertifikat, Lowercase-Hex SHA-256. */
    val signingCertSha256: String,
    val publishedAt: String,
    val notesDe: String,
    val notesEn: String,
) {
    /** Release-Notes in der gewünschten Sprache. */
    fun notes(language: String): String =
        if (language.startsWith("de")) notesDe else notesEn

    companion object {
        /** Die einzige gestattete Paket-Herkunft. */
        const val ORIGIN: String = "https://updates.example"

        /** Obergrenze der Download-Grösse (100 MiB). */
        const val MAX_APK_BYTES: Long = 100L * 1024 * 1024

        /** Obergrenze für das Manifest-Dokument selbst (16 KiB). */
        const val MAX_MANIFEST_BYTES: Int = 16 * 1024

        private val HEX64 = Regex("^[0-9a-f]{64}$")
        private val SEMVER = Regex("^\\d+\\.\\d+\\.\\d+$")

        /**
         * URL des APK, **von der Version her zusammengesetzt**.
         */
        fun apkUrl(versionName: String): String = "$ORIGIN/download/billard-$versionName.apk"

        /**
         * Parst und validiert den Manifest-Text. Wirft [InvalidManifest] bei allem, was
         * nicht genau der erwarteten Form entspricht.
         */
        @Throws(InvalidManifest::class)
        fun parse(text: String): UpdateManifest {
            // Any constructor failure, including text that is not a JSON object, is reported as
            // "not json", so callers only ever see InvalidManifest.
            val o = try {
                JSONObject(text)
            } catch (e: Exception) {
                throw InvalidManifest("not json")
            }

            // A missing or non-numeric key falls back to -1, so an absent field fails the same
            // range check as a bad value.
            val versionCode = o.optInt("versionCode", -1)
            if (versionCode < 1) throw InvalidManifest("versionCode")

            val versionName = o.optString("versionName", "")
            // Only three dot-separated digit groups pass, e.g. "1.4.2"; "1.4" or "v1.4.2" are
            // rejected.
            if (!SEMVER.matches(versionName)) throw InvalidManifest("versionName")

            // Das Paket kommt vom Origin; die URL muss genau dorthin zeigen.
            val url = o.optString("url", "")
            // This is exact string equality, so versionName "1.4.2" only accepts ORIGIN followed
            // by "/download/billard-1.4.2.apk".
            if (url != apkUrl(versionName)) throw InvalidManifest("url mismatch")

            val sha256 = o.optString("sha256", "")
            // HEX64 allows only lowercase hex, so an uppercase digest is rejected.
            if (!HEX64.matches(sha256)) throw InvalidManifest("sha256")

            val signingCert = o.optString("signingCertSha256", "")
            if (!HEX64.matches(signingCert)) throw InvalidManifest("signingCertSha256")

            val size = o.optLong("size", -1L)
            // The upper bound is 104857600 bytes.
            if (size < 1 || size > MAX_APK_BYTES) throw InvalidManifest("size")

            val minSdk = o.optInt("minSdk", -1)
            if (minSdk !in 24..99) throw InvalidManifest("minSdk")

            val publishedAt = o.optString("publishedAt", "")
            if (publishedAt.isBlank()) throw InvalidManifest("publishedAt")

            val notes = o.optJSONObject("notes") ?: throw InvalidManifest("notes")
            val notesDe = notes.optString("de", "").trim()
            val notesEn = notes.optString("en", "").trim()
            // Trimming before the blank check rejects notes that contain only whitespace.
            if (notesDe.isBlank() || notesEn.isBlank()) throw InvalidManifest("notes text")

            return UpdateManifest(
                versionCode, versionName, url, sha256, size, minSdk,
                signingCert, publishedAt, notesDe, notesEn,
            )
        }
    }
}
