/*
 * Builds the app's Compose theme from one of three fixed color palettes chosen by name.
 * BillardTheme resolves the name through paletteFor and maps palette colors onto a Material
 * ColorScheme. It then publishes the palette through LocalBillardPalette around a remembered
 * lambda that holds the scheme and the caller's content; themeContentBody is where materialTheme
 * applies the scheme. When the composer reruns the group, the stored restart block re-enters
 * BillardTheme through restartBillardTheme with the same name, content and masks.
 */
package io.ellelio.billard.ui.theme;

import androidx.compose.material3.ColorScheme;
import androidx.compose.material3.MaterialThemeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.graphics.ColorKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import unnamed.PaletteDefaultLambda;
import unnamed.ThemeContentLambda;

public final class ThemeKt {
    /**
     * Each palette passes fourteen colors in the BillardPalette constructor's positional order, so
     * swapping two arguments swaps those roles everywhere the palette is read.
     */
    private static final BillardPalette ClubPalette = BillardPaletteKt.billardPalette(ColorKt.Color(4278717707L), ColorKt.Color(3641707787L), ColorKt.Color(3944486675L), ColorKt.Color(4293968506L), ColorKt.Color(4292452172L), ColorKt.Color(4279767304L), ColorKt.Color(1039188602), ColorKt.Color(720629736), ColorKt.Color(1727054458), ColorKt.Color(4294176744L), ColorKt.Color(4292399557L), ColorKt.Color(4289438614L), ColorKt.Color(4294929259L), ColorKt.Color(4284675512L));
    private static final BillardPalette MiamiPalette = BillardPaletteKt.billardPalette(ColorKt.Color(4278782228L), ColorKt.Color(3641379606L), ColorKt.Color(3944092200L), ColorKt.Color(4283099391L), ColorKt.Color(4279809496L), ColorKt.Color(4278589474L), ColorKt.Color(1112205567), ColorKt.Color(719120639), ColorKt.Color(1800071423), ColorKt.Color(4294047227L), ColorKt.Color(4291811562L), ColorKt.Color(4287996861L), ColorKt.Color(4294929291L), ColorKt.Color(4284675512L));
    private static final BillardPalette DivePalette = BillardPaletteKt.billardPalette(ColorKt.Color(4279044874L), ColorKt.Color(3692171022L), ColorKt.Color(3944617490L), ColorKt.Color(4293628740L), ColorKt.Color(4291061790L), ColorKt.Color(4279962885L), ColorKt.Color(1089180484), ColorKt.Color(653454564), ColorKt.Color(1726714692), ColorKt.Color(4294110436L), ColorKt.Color(4292200890L), ColorKt.Color(4288910725L), ColorKt.Color(4294929259L), ColorKt.Color(4284675512L));
    /**
     * Static composition local for the active palette: BillardTheme supplies the resolved palette
     * to its content, and reads outside any BillardTheme get whatever PaletteDefaultLambda yields.
     */
    private static final ProvidableCompositionLocal<BillardPalette> LocalBillardPalette = CompositionLocalKt.staticCompositionLocalOf(new PaletteDefaultLambda((byte) 15));

    /**
     * Bit 0 of defaults makes paletteName fall back to "club"; changed and defaults are the
     * composer's bitmasks and are handed back unchanged when the group restarts.
     */
    public static final void BillardTheme(final String paletteName, final Function2 content, Composer $composer, final int changed, final int defaults) {
        int $dirty = changed;
        content.getClass();
        // Opens a restart group so this call can be recomposed on its own; endRestartGroup below
        // closes it on both the execute and skip paths.
        $composer.startRestartGroup(-741839788);
        int defaultMask = defaults & 1;
        String paletteName2;
        // A defaulted name is marked settled in its slot (bits 6) so the composer never compares
        // it; the "club" value itself is assigned only inside the execute branch.
        if (defaultMask != 0) {
            $dirty = changed | 6;
            paletteName2 = paletteName;
        } else if ((changed & 6) == 0) {
            paletteName2 = paletteName;
            $dirty = ($composer.changed(paletteName) ? 4 : 2) | changed;
        } else {
            paletteName2 = paletteName;
        }
        // Content uses the slot at bits 48 the same way: 32 changed, 16 unchanged.
        if ((changed & 48) == 0) {
            $dirty |= $composer.changedInstance(content) ? 32 : 16;
        }
        // 19 keeps bit 0 plus the low bit of each parameter slot, and 18 means both are unchanged
        // with no forced run. For example, changed=0 with both unchanged gives $dirty=2|16=18, so
        // the body may be skipped.
        if ($composer.shouldExecute(($dirty & 19) != 18, $dirty & 1)) {
            if (defaultMask != 0) {
                paletteName2 = "club";
            }
            BillardPalette palette = paletteFor(paletteName2);
            // Palette colors fill the main roles; the remaining roles use fixed values.
            ColorScheme colors = BillardThemeKt.colorSchemeOf(palette.getAccent(), palette.getOnAccent(), ColorKt.Color(79, 55, 139, 255), ColorKt.Color(234, 221, 255, 255), ColorKt.Color(103, 80, 164, 255), palette.getAccentDeep(), palette.getOnAccent(), ColorKt.Color(74, 68, 88, 255), ColorKt.Color(232, 222, 248, 255), ColorKt.Color(239, 184, 200, 255), ColorKt.Color(73, 37, 50, 255), ColorKt.Color(99, 59, 72, 255), ColorKt.Color(255, 216, 228, 255), palette.getBg(), palette.getInk(), palette.getPanelElevated(), palette.getInk(), palette.getPanel(), palette.getInkSoft(), palette.getAccent(), ColorKt.Color(230, 224, 233, 255), ColorKt.Color(50, 47, 53, 255), palette.getFoul(), ColorKt.Color(96, 20, 16, 255), ColorKt.Color(140, 29, 24, 255), ColorKt.Color(249, 222, 220, 255), palette.getLine(), ColorKt.Color(73, 69, 79, 255), ColorKt.Color(0, 0, 0, 255), ColorKt.Color(59, 56, 62, 255), ColorKt.Color(20, 18, 24, 255), ColorKt.Color(33, 31, 38, 255), ColorKt.Color(43, 41, 48, 255), ColorKt.Color(54, 52, 59, 255), ColorKt.Color(29, 27, 32, 255), ColorKt.Color(15, 13, 19, 255), ColorKt.Color(234, 221, 255, 255), ColorKt.Color(208, 188, 255, 255), ColorKt.Color(33, 0, 93, 255), ColorKt.Color(79, 55, 139, 255), ColorKt.Color(232, 222, 248, 255), ColorKt.Color(204, 194, 220, 255), ColorKt.Color(29, 25, 43, 255), ColorKt.Color(74, 68, 88, 255), ColorKt.Color(255, 216, 228, 255), ColorKt.Color(239, 184, 200, 255), ColorKt.Color(49, 17, 29, 255), ColorKt.Color(99, 59, 72, 255));
            // Reads of LocalBillardPalette anywhere inside the remembered lambda return the
            // palette chosen here.
            CompositionLocalKt.CompositionLocalProvider(LocalBillardPalette.provides(palette), (Function2) ComposableLambdaKt.rememberComposableLambda(-906543212, true, new ThemeContentLambda(colors, content, (byte) 15), $composer, 54), $composer, 56);
        } else {
            // Nothing changed, so the previous output of this group is reused.
            $composer.skipToGroupEnd();
        }
        ScopeUpdateScope restartScope = $composer.endRestartGroup();
        if (restartScope != null) {
            // The restart block keeps the name seen here together with the original changed and
            // defaults masks, so the rerun resolves the palette the same way.
            String resolvedName = paletteName2;
            restartScope.updateScope((nextComposer, force) -> restartBillardTheme(resolvedName, content, changed, defaults, nextComposer, force));
        }
    }

    /**
     * Applies the scheme through materialTheme, skipping only when bit 0 is clear and the low two
     * bits equal 2, meaning the parent reported nothing changed.
     */
    private static final Unit themeContentBody(final ColorScheme colors, final Function2 content, Composer $composer, final int $changed) {
        if ($composer.shouldExecute(($changed & 3) != 2, $changed & 1)) {
            MaterialThemeKt.MaterialTheme(colors, null, null, content, $composer, 0, 6);
        } else {
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Setting bit 0 before updateChangedFlags makes ($dirty & 19) != 18 hold in BillardTheme, so a
     * restarted call does not take the unchanged-input skip.
     */
    private static final Unit billardThemeCall(String paletteName, Function2 content, int $changed, int $default, Composer composer, int force) {
        BillardTheme(paletteName, content, composer, RecomposeScopeImplKt.updateChangedFlags($changed | 1), $default);
        return Unit.INSTANCE;
    }

    private static final BillardPalette clubPaletteDefault() {
        return ClubPalette;
    }

    public static Unit restartBillardTheme(String paletteName, Function2 content, int changed, int defaults, Composer composer, int force) {
        return billardThemeCall(paletteName, content, changed, defaults, composer, force);
    }

    /**
     * Same instance that paletteFor returns for any unrecognized name.
     */
    public static BillardPalette getClubPalette() {
        return clubPaletteDefault();
    }

    public static Unit themeContent(ColorScheme colors, Function2 content, Composer composer, int changed) {
        return themeContentBody(colors, content, composer, changed);
    }

    public static final ProvidableCompositionLocal<BillardPalette> getLocalBillardPalette() {
        return LocalBillardPalette;
    }

    /**
     * Exact, case-sensitive match: "Club" or "default" both fall back to ClubPalette, and a null
     * name throws before the switch.
     */
    public static final BillardPalette paletteFor(String name) {
        name.getClass();
        switch (name) {
            case "miami":
                return MiamiPalette;
            case "dive":
                return DivePalette;
            default:
                return ClubPalette;
        }
    }
}
