package org.peldetor.transcriber

import android.view.inputmethod.InputMethodSubtype

/**
 * Another keyboard the dictation keyboard can switch to: an input method and, when it has any,
 * one of its enabled subtypes.
 */
data class KeyboardLayoutTarget(
    val key: String,
    val shortLabel: String,
    val label: String,
    val imeLabel: String,
    val languageTag: String,
    val imeId: String,
    val subtype: InputMethodSubtype?,
)
