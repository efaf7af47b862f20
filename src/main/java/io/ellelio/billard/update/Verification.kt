/*
 * Models the outcome of checking a package file: either Ok, or Failed with exactly one Reason.
 */
package io.ellelio.billard.update

/** Ergebnis der Prüfung einer Paketdatei. */
sealed interface Verification {
    data object Ok : Verification
    data class Failed(val reason: Reason) : Verification

    enum class Reason {
        SIZE, HASH, UNREADABLE, PACKAGE, VERSION, SIGNATURE,
    }
}
