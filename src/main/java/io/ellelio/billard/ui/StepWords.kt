package io.ellelio.billard.ui

/** A step's short title and its text. */
private data class StepWords(val title: String, val text: String)
