/*
 * Groups whether layouts are enabled with the layout options and custom key strings.
 */
package org.peldetor.transcriber

data class KeyboardLayoutSettings(
    val enabled: Boolean,
    val options: List<KeyboardLayoutOption>,
    val customKeys: List<String>,
)
