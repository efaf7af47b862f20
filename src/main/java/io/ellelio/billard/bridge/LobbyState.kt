/*
 * Pairs a lobby code with its status text, held as the nullable GameState.lobby.
 */
package io.ellelio.billard.bridge

data class LobbyState(val code: String, val status: String)
