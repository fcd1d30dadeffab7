/*
 * Holds a start..end range, clamps positions into it and restarts outside positions at start.
 */
package org.peldetor.transcriber

internal data class PreviewSpan(val start: Int, val end: Int) {
    fun clamp(position: Int): Int = position.coerceIn(start, end)

    fun startFrom(position: Int): Int =
        if (position >= end || start > position) start else position
}
