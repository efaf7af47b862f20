/*
 * Four action flags for undo, rerack, replace and recall, all false by default.
 */
package io.ellelio.billard.bridge

data class ActionsState(
    val undo: Boolean = false,
    val rerack: Boolean = false,
    val replace: Boolean = false,
    val recall: Boolean = false,
)
