package io.ellelio.billard.bridge

/** A pocketed ball shown inside a [PlayerHud]. */
data class PotBall(
    val id: Int,
    val colorHex: String,
    val stripe: Boolean,
    val dim: Boolean,
)
