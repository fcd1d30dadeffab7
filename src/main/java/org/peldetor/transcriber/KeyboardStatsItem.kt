/*
 * Renders the keyboard stats toggle as a lazy-list row, handing the whole UI state and the Boolean
 * change callback to KeyboardStatsEntry.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Keyboard stats setting. */
internal class KeyboardStatsItem(
    private val state: PeldetorUiState,
    private val onKeyboardStats: (Boolean) -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke() {
        KeyboardStatsEntry(state, onKeyboardStats)
    }
}
