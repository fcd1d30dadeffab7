/*
 * Holds one keyboard layout choice with its display labels, language tag and selection flag.
 */
package org.peldetor.transcriber

data class KeyboardLayoutOption(
    val key: String,
    val shortLabel: String,
    val label: String,
    val imeLabel: String,
    val languageTag: String,
    val selected: Boolean,
)
