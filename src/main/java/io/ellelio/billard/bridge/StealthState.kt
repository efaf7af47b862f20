package io.ellelio.billard.bridge

/**
 * Vision-aid mode + strength payload.
 */
data class StealthState(
    val mode: String = "both",
    val strength: String = "subtle",
)
