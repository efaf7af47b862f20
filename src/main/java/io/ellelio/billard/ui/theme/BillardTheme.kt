/*
 * Kotlin's way to the theme that ThemeKt.java builds: BillardTheme and LocalBillardPalette as
 * Kotlin callers name them, and the ColorScheme that Java can't construct with Color values.
 */
package io.ellelio.billard.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.graphics.Color

/** The palette that the enclosing BillardTheme provides. */
val LocalBillardPalette: ProvidableCompositionLocal<BillardPalette>
    get() = ThemeKt.getLocalBillardPalette()

@Suppress("UNCHECKED_CAST")
@Composable
fun BillardTheme(location: String, content: @Composable () -> Unit) =
    ThemeKt.BillardTheme(location, content as Function2<Any?, Any?, Any?>, currentComposer, 0, 0)

/** The 48 colours of a ColorScheme as packed Color values, in its constructor's order. */
fun colorSchemeOf(vararg colors: Long): ColorScheme = colors.map { Color(it.toULong()) }.let {
    ColorScheme(
        it[0], it[1], it[2], it[3], it[4], it[5], it[6], it[7], it[8], it[9], it[10], it[11],
        it[12], it[13], it[14], it[15], it[16], it[17], it[18], it[19], it[20], it[21], it[22], it[23],
        it[24], it[25], it[26], it[27], it[28], it[29], it[30], it[31], it[32], it[33], it[34], it[35],
        it[36], it[37], it[38], it[39], it[40], it[41], it[42], it[43], it[44], it[45], it[46], it[47],
    )
}
