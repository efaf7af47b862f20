/*
 * User game settings with defaults: lang "de", ghost guides, sound and ambience on at volume 0.8,
 * AI level 2, empty player names.
 */
package io.ellelio.billard.bridge

data class GameSettingsState(
    val lang: String = "de",
    val guides: String = "ghost",
    val sound: Boolean = true,
    val ambience: Boolean = true,
    val volume: Float = 0.8f,
    val quality: String = "auto",
    val location: String = "club",
    val eightRules: String = "wpa",
    val mode: String = "match",
    val aiLevel: Int = 2,
    val name0: String = "",
    val name1: String = "",
)
