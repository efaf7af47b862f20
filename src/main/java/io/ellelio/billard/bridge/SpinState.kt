package io.ellelio.billard.bridge

/**
 * Contact point / spin pad payload: cue tip offset `x`/`y`, elevation
 * `elev`, and the `maxSpin` / `minElev` limits.
 */
data class SpinState(
    val x: Float = 0f,
    val y: Float = 0f,
    val elev: Float = 5f,
    val maxSpin: Float = 0.7f,
    val minElev: Float = 5f,
    val raised: Boolean = false,
)
