package io.ellelio.billard.bridge

/**
 * Per-player HUD card with name, score, active flag, group label and
 * pocketed balls.
 */
data class PlayerHud(
    val name: String,
    val score: String,
    val active: Boolean,
    val group: String,
    val pots: List<PotBall>,
)
