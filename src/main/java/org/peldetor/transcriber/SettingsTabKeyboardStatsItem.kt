/*
 * Lazy-list item for keyboard stats that hands the entry the whole UI state, as the skip silence
 * item does.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SettingsTabKeyboardStatsItem(private val state: PeldetorUiState, private val onKeyboardStats: (Boolean) -> Unit) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
            KeyboardStatsEntry(state, onKeyboardStats)
    }
}
