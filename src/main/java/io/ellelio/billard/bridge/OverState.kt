package io.ellelio.billard.bridge

/**
 * End-of-game overlay payload: the winner and the scoreboard rows.
 */
data class OverState(
    val winner: String,
    val rows: List<OverRow>,
)
