/*
 * Default of LocalBillardPalette; its one variant (15) yields the club palette, so reads outside
 * any BillardTheme get the same palette as an unknown location.
 */
package unnamed;

import io.ellelio.billard.ui.theme.BillardPalette;
import io.ellelio.billard.ui.theme.ThemeKt;

import kotlin.jvm.functions.Function0;

public final class PaletteDefaultLambda implements Function0<BillardPalette> {
    public final byte variant;

    public PaletteDefaultLambda(byte variant) {
        this.variant = variant;
    }

    @Override
    public final BillardPalette invoke() {
        switch (this.variant) {
            default:
                return ThemeKt.getClubPalette();
        }
    }
}
