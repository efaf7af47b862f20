/*
 * Holds one prompt together with its list of DecisionOption entries.
 */
package io.ellelio.billard.bridge

data class DecisionState(
    val prompt: String,
    val options: List<DecisionOption>,
)
