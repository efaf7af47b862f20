/*
 * Composable content of BillardTheme; its one variant (15) applies the colour scheme it holds
 * around the caller's content, passing on the composer and the changed flags.
 */
package unnamed;

import androidx.compose.material3.ColorScheme;
import androidx.compose.runtime.Composer;

import io.ellelio.billard.ui.theme.ThemeKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ThemeContentLambda implements Function2<Composer, Integer, Unit> {
    public final byte variant;
    public final ColorScheme colors;
    public final Function2 content;

    public ThemeContentLambda(ColorScheme colors, Function2 content, byte variant) {
        this.variant = variant;
        this.colors = colors;
        this.content = content;
    }

    @Override
    public final Unit invoke(Composer composer, Integer changed) {
        switch (this.variant) {
            default:
                return ThemeKt.themeContent(this.colors, this.content, composer, changed);
        }
    }
}
