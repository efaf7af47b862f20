package io.ellelio.billard.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Ein vollständiges, aufgelöstes Farbschema.
 */
data class BillardPalette(
    val bg: Color,
    val panel: Color,
    val panelElevated: Color,
    val accent: Color,
    val accentDeep: Color,
    val onAccent: Color,
    val accentGlow: Color,
    val line: Color,
    val lineAccent: Color,
    val ink: Color,
    val inkSoft: Color,
    val inkMute: Color,
    val foul: Color,
    val good: Color,
)
