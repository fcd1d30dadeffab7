/*
 * Overrides chosen color ids, falling back to the context's color otherwise.
 */
package org.peldetor.transcriber

import android.content.Context

internal data class KeyboardPalette(
    val dark: Boolean,
    val colors: Map<Int, Int>,
) {
    fun color(context: Context, id: Int): Int = colors[id] ?: context.getColor(id)
}
