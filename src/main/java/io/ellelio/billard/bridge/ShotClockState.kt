package io.ellelio.billard.bridge

/**
 * Shot-clock payload; `warn` marks the clock as urgent.
 */
data class ShotClockState(
    val remaining: Int,
    val total: Int,
    val seat: Int,
    val warn: Boolean,
)
