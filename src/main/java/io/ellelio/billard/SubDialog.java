/*
 * Lists the sub-dialog states, with NONE first, and exposes them through an entries list built
 * once from values().
 */
package io.ellelio.billard;

import unnamed.EnumEntriesUtil;
import unnamed.EnumEntryList;

enum SubDialog {
    NONE,

    SETTINGS,


    STEALTH,

    GUIDE,
    ABOUT,
    TOUR;

    private static final EnumEntryList $ENTRIES = EnumEntriesUtil.entriesOf(values());

    public static EnumEntryList getEntries() {
        return $ENTRIES;
    }
}
