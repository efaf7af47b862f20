/*
 * parseGameState's rules (org.json comes from android-all, so Robolectric runs these): absent
 * single sections are null or defaulted as its comments say, partial sections take their own
 * defaults, and one malformed list entry rejects the whole state.
 */
package io.ellelio.billard

import androidx.test.ext.junit.runners.AndroidJUnit4
import io.ellelio.billard.bridge.ActionsState
import io.ellelio.billard.bridge.GameSettingsState
import io.ellelio.billard.bridge.GameStateKt.parseGameState
import io.ellelio.billard.bridge.PlayerHud
import io.ellelio.billard.bridge.PotBall
import io.ellelio.billard.bridge.ShotClockState
import io.ellelio.billard.bridge.SpinState
import io.ellelio.billard.bridge.StealthState
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Calls `parseGameState` directly, without an activity. The runner gives it Android's org.json.
 */
@RunWith(AndroidJUnit4::class)
class GameStateParseTest {
    /**
     * With an empty object, the five optional sections are null.
     */
    @Test fun absentSectionsAreNullOrDefaulted() {
        val s = parseGameState("{}")
        assertEquals(listOf(null, null, null, null, null), listOf(s.decision, s.over, s.lobby, s.shotClock, s.banner))
        // The four defaulted sections equal their no-argument constructors.
        assertEquals(listOf(SpinState(), ActionsState(), GameSettingsState(), StealthState()), listOf(s.spin, s.actions, s.settings, s.stealth))
        // The top-level fields default to not ready, no boot error, the "menu" screen and no
        // players.
        assertEquals(listOf(false, null, "menu", emptyList<Any>()), listOf(s.ready, s.bootError, s.screen, s.players))
    }

    /**
     * Each partly given section fills only its missing fields with its own defaults.
     */
    @Test fun partialSectionsTakeTheirOwnDefaults() {
        val s = parseGameState(
            """{"settings":{"names":["P1"],"lang":"en"},"shotClock":{"remaining":20},"banner":{"text":"Foul"},
            "stealth":{"mode":"line"},"decision":{},"players":[{"name":"Anna","score":3,"pots":[{"id":9,"color":"yellow"}]}]}""",
        )
        // A single name fills the first slot, and the second becomes an empty string.
        assertEquals(GameSettingsState(lang = "en", name0 = "P1", name1 = ""), s.settings)
        // Only `remaining` is given, so total becomes 60 and warn false.
        assertEquals(ShotClockState(20, 60, 0, false), s.shotClock)
        assertEquals("note", s.banner!!.kind)
        assertEquals(StealthState("line", "subtle"), s.stealth)
        assertEquals(listOf("", emptyList<Any>()), listOf(s.decision!!.prompt, s.decision!!.options))
        // The numeric score 3 becomes the text "3". Active, group and the pot's two flags take
        // false or empty defaults.
        assertEquals(listOf(PlayerHud("Anna", "3", false, "", listOf(PotBall(9, "yellow", false, false)))), s.players)
    }

    /**
     * Each case has one bad entry in an otherwise valid list: a player without a name, a pot
     * without a colour, a plain number among the nominate entries, an option without an id, and a
     * result row without a name. Each must throw JSONException. `extra` is the assertion message,
     * so a failure names the case.
     */
    @Test fun oneMalformedListEntryRejectsTheWholeState() {
        listOf(
            """"players":[{"name":"Anna"},{"score":"1"}]""",
            """"players":[{"name":"Anna","pots":[{"id":1,"color":"red"},{"id":2}]}]""",
            """"nominate":[{"id":5,"label":"Gelb","color":"#ff0"},7]""",
            """"decision":{"options":[{"id":"a","title":"A"},{"title":"B"}]}""",
            """"over":{"rows":[{"score":"2"}]}""",
        ).forEach { extra ->
            assertThrows(extra, JSONException::class.java) { parseGameState(readyState("playing", extra)) }
        }
    }
}
