/*
 * Builds the app's Compose theme from one of three fixed color palettes chosen by name.
 * BillardTheme resolves the name through paletteFor and maps palette colors onto a Material
 * ColorScheme. It then publishes the palette through LocalBillardPalette around a remembered
 * lambda that holds the scheme and the caller's content; themeContentBody is where materialTheme
 * applies the scheme. When the composer reruns the group, the stored restart block re-enters
 * BillardTheme through restartBillardTheme with the same name, content and masks.
 */
package io.ellelio.billard.ui.theme;

import unnamed.ChangedFlags;
import unnamed.ColorScheme;
import unnamed.ColorSchemes;
import unnamed.Colors;
import unnamed.ComposableLambdas;
import unnamed.Composer;
import unnamed.ComposerImpl;
import unnamed.CoreFunctions;
import unnamed.Function2;
import unnamed.MaterialThemes;
import unnamed.PaletteDefaultLambda;
import unnamed.ProvidableLocal;
import unnamed.RecomposeScope;
import unnamed.StaticProvidableLocal;
import unnamed.ThemeContentLambda;
import unnamed.Unit;

public final class ThemeKt {
    /**
     * Each palette passes fourteen colors in the BillardPalette constructor's positional order,
     * plus a trailing null, so swapping two arguments swaps those roles everywhere the palette is
     * read.
     */
    private static final BillardPalette ClubPalette = new BillardPalette(Colors.fromArgb(4278717707L), Colors.fromArgb(3641707787L), Colors.fromArgb(3944486675L), Colors.fromArgb(4293968506L), Colors.fromArgb(4292452172L), Colors.fromArgb(4279767304L), Colors.fromArgbInt(1039188602), Colors.fromArgbInt(720629736), Colors.fromArgbInt(1727054458), Colors.fromArgb(4294176744L), Colors.fromArgb(4292399557L), Colors.fromArgb(4289438614L), Colors.fromArgb(4294929259L), Colors.fromArgb(4284675512L), null);
    private static final BillardPalette MiamiPalette = new BillardPalette(Colors.fromArgb(4278782228L), Colors.fromArgb(3641379606L), Colors.fromArgb(3944092200L), Colors.fromArgb(4283099391L), Colors.fromArgb(4279809496L), Colors.fromArgb(4278589474L), Colors.fromArgbInt(1112205567), Colors.fromArgbInt(719120639), Colors.fromArgbInt(1800071423), Colors.fromArgb(4294047227L), Colors.fromArgb(4291811562L), Colors.fromArgb(4287996861L), Colors.fromArgb(4294929291L), Colors.fromArgb(4284675512L), null);
    private static final BillardPalette DivePalette = new BillardPalette(Colors.fromArgb(4279044874L), Colors.fromArgb(3692171022L), Colors.fromArgb(3944617490L), Colors.fromArgb(4293628740L), Colors.fromArgb(4291061790L), Colors.fromArgb(4279962885L), Colors.fromArgbInt(1089180484), Colors.fromArgbInt(653454564), Colors.fromArgbInt(1726714692), Colors.fromArgb(4294110436L), Colors.fromArgb(4292200890L), Colors.fromArgb(4288910725L), Colors.fromArgb(4294929259L), Colors.fromArgb(4284675512L), null);
    /**
     * Static composition local for the active palette: BillardTheme supplies the resolved palette
     * to its content, and reads outside any BillardTheme get whatever PaletteDefaultLambda yields.
     */
    private static final ProvidableLocal LocalBillardPalette = new StaticProvidableLocal(new PaletteDefaultLambda((byte) 15), (byte) 1);

    /**
     * Bit 0 of defaults makes paletteName fall back to "club"; changed and defaults are the
     * composer's bitmasks and are handed back unchanged when the group restarts.
     */
    public static final void BillardTheme(final String paletteName, final Function2 content, Composer composer, final int changed, final int defaults) {
        int $dirty = changed;
        content.getClass();
        ComposerImpl $composer = (ComposerImpl) composer;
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
        if ($composer.shouldExecute($dirty & 1, ($dirty & 19) != 18)) {
            if (defaultMask != 0) {
                paletteName2 = "club";
            }
            BillardPalette palette = paletteFor(paletteName2);
            StaticProvidableLocal colorSchemeLocal = ColorSchemes.localColorScheme;
            // Palette colors fill the main roles; the remaining roles use fixed values.
            ColorScheme colors = new ColorScheme(palette.getAccent_0d7_KjU(), palette.getOnAccent_0d7_KjU(), Colors.fromRgb(79, 55, 139), Colors.fromRgb(234, 221, 255), Colors.fromRgb(103, 80, 164), palette.getAccentDeep_0d7_KjU(), palette.getOnAccent_0d7_KjU(), Colors.fromRgb(74, 68, 88), Colors.fromRgb(232, 222, 248), Colors.fromRgb(239, 184, 200), Colors.fromRgb(73, 37, 50), Colors.fromRgb(99, 59, 72), Colors.fromRgb(255, 216, 228), palette.getBg_0d7_KjU(), palette.getInk_0d7_KjU(), palette.getPanelElevated_0d7_KjU(), palette.getInk_0d7_KjU(), palette.getPanel_0d7_KjU(), palette.getInkSoft_0d7_KjU(), palette.getAccent_0d7_KjU(), Colors.fromRgb(230, 224, 233), Colors.fromRgb(50, 47, 53), palette.getFoul_0d7_KjU(), Colors.fromRgb(96, 20, 16), Colors.fromRgb(140, 29, 24), Colors.fromRgb(249, 222, 220), palette.getLine_0d7_KjU(), Colors.fromRgb(73, 69, 79), Colors.fromRgb(0, 0, 0), Colors.fromRgb(59, 56, 62), Colors.fromRgb(20, 18, 24), Colors.fromRgb(33, 31, 38), Colors.fromRgb(43, 41, 48), Colors.fromRgb(54, 52, 59), Colors.fromRgb(29, 27, 32), Colors.fromRgb(15, 13, 19), Colors.fromRgb(234, 221, 255), Colors.fromRgb(208, 188, 255), Colors.fromRgb(33, 0, 93), Colors.fromRgb(79, 55, 139), Colors.fromRgb(232, 222, 248), Colors.fromRgb(204, 194, 220), Colors.fromRgb(29, 25, 43), Colors.fromRgb(74, 68, 88), Colors.fromRgb(255, 216, 228), Colors.fromRgb(239, 184, 200), Colors.fromRgb(49, 17, 29), Colors.fromRgb(99, 59, 72));
            // Reads of LocalBillardPalette anywhere inside the remembered lambda return the
            // palette chosen here.
            CoreFunctions.provideLocal(LocalBillardPalette.provides(palette), ComposableLambdas.rememberComposableLambda(-906543212, new ThemeContentLambda(colors, content, (byte) 15), $composer), $composer, 56);
        } else {
            // Nothing changed, so the previous output of this group is reused.
            $composer.skipToGroupEnd();
        }
        RecomposeScope endRestartGroup = $composer.endRestartGroup();
        if (endRestartGroup != null) {
            // The restart block keeps the name seen here together with the original changed and
            // defaults masks, so the rerun resolves the palette the same way.
            String resolvedName = paletteName2;
            endRestartGroup.block = (nextComposer, force) -> restartBillardTheme(resolvedName, content, changed, defaults, (Composer) nextComposer, (Integer) force);
        }
    }

    /**
     * Applies the scheme through materialTheme, skipping only when bit 0 is clear and the low two
     * bits equal 2, meaning the parent reported nothing changed.
     */
    private static final Unit themeContentBody(final ColorScheme colors, final Function2 content, Composer composer, final int $changed) {
        ComposerImpl $composer = (ComposerImpl) composer;
        if ($composer.shouldExecute($changed & 1, ($changed & 3) != 2)) {
            MaterialThemes.materialTheme(colors, null, null, content, $composer, 0);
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
        BillardTheme(paletteName, content, composer, ChangedFlags.updateChangedFlags($changed | 1), $default);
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

    public static final ProvidableLocal getLocalBillardPalette() {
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
