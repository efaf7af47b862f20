package io.ellelio.billard.bridge

/** One scoreboard row of an [OverState]. */
data class OverRow(
    val name: String,
    val score: String,
    val win: Boolean,
)
