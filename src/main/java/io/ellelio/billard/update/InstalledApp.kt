package io.ellelio.billard.update

/** Identität der **installierten** App-Instanz: versionCode und Signer. */
data class InstalledApp(
    val versionCode: Int,
    val certSha256: Set<String>,
)
