/*
 * Carries a banner's text with a kind string and an integer sequence number.
 */
package io.ellelio.billard.bridge

data class BannerState(val text: String, val kind: String, val seq: Int)
