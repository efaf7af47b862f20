/*
 * Pairs an option id with a display title and help text.
 */
package io.ellelio.billard.bridge

data class DecisionOption(val id: String, val title: String, val help: String)
