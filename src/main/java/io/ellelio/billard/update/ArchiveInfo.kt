package io.ellelio.billard.update

/**
 * Identität einer Paketdatei: Paketname, eingebettete Version und Signer.
 */
data class ArchiveInfo(
    val packageName: String,
    val versionCode: Int,
    val certSha256: Set<String>,
)
