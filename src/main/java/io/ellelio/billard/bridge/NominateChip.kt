/*
 * Describes one chip in GameState.nominate: an id, a label, a hex colour and whether it is chosen.
 */
package io.ellelio.billard.bridge

data class NominateChip(val id: Int, val label: String, val colorHex: String, val chosen: Boolean)
