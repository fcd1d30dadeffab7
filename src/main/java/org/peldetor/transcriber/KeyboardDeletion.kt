/*
 * Decides how many characters before the cursor one backspace removes, using word boundaries, and
 * how fast held deletion repeats.
 */
package org.peldetor.transcriber

import java.text.BreakIterator

object KeyboardDeletion {
    /**
     * Context of this length may have been cut off at its start.
     */
    const val CONTEXT_LIMIT = 256

    /** Starts at 105 ms and reaches 35 ms after ten repeats, never accelerating without bound. */
    fun repeatDelayMs(repeats: Int): Long = 105L - repeats.coerceIn(0, 10) * 7L

    /**
     * Null, empty or untrustworthy context yields 0.
     */
    fun previousUnitLength(before: CharSequence?): Int {
        if (before.isNullOrEmpty()) return 0
        val text = before.toString()
        var wordEnd = text.length
        // Trailing whitespace is removed together with the word before it.
        while (wordEnd > 0 && text[wordEnd - 1].isWhitespace()) wordEnd--
        if (wordEnd == 0) {
            // Whitespace only: remove all of it unless the context may have been truncated.
            return if (text.length < CONTEXT_LIMIT) text.length else 0
        }
        val breaks = BreakIterator.getWordInstance()
        breaks.setText(text)
        // For "hello world  ", wordEnd is 11, the preceding boundary is 6, and 7 characters are
        // removed.
        val unitStart = breaks.preceding(wordEnd)
        // A maximum-length context may begin in the middle of a word. Leaving its unseen prefix untouched
        // is safer than returning a unit whose boundary cannot be trusted.
        if (unitStart == BreakIterator.DONE || unitStart == 0 && text.length == CONTEXT_LIMIT) return 0
        return text.length - unitStart
    }
}
