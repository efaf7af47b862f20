package io.ellelio.billard.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Ein vollständiges, aufgelöstes Farbschema.
 */
data class BillardPalette(
    @get:JvmName("getBg") val bg: Color,
    @get:JvmName("getPanel") val panel: Color,
    @get:JvmName("getPanelElevated") val panelElevated: Color,
    @get:JvmName("getAccent") val accent: Color,
    @get:JvmName("getAccentDeep") val accentDeep: Color,
    @get:JvmName("getOnAccent") val onAccent: Color,
    val accentGlow: Color,
    @get:JvmName("getLine") val line: Color,
    val lineAccent: Color,
    @get:JvmName("getInk") val ink: Color,
    @get:JvmName("getInkSoft") val inkSoft: Color,
    val inkMute: Color,
    @get:JvmName("getFoul") val foul: Color,
    val good: Color,
)

/** Java's way to the constructor: the fourteen colours as packed Color values, in its order. */
fun billardPalette(vararg colors: Long): BillardPalette = colors.map { Color(it.toULong()) }.let {
    BillardPalette(it[0], it[1], it[2], it[3], it[4], it[5], it[6], it[7], it[8], it[9], it[10], it[11], it[12], it[13])
}
