/*
 * Lists the sub-dialog states, with NONE first, and exposes them through an entries list built
 * once from values().
 */
package io.ellelio.billard;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

enum SubDialog {
    NONE,

    SETTINGS,


    STEALTH,

    GUIDE,
    ABOUT,
    TOUR;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
