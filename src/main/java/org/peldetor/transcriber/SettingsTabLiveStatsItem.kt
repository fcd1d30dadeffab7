/*
 * Lazy-list item for the live stats switch, which passes only the liveStats flag from the UI state
 * plus its callback.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SettingsTabLiveStatsItem(private val state: PeldetorUiState, private val onLiveStats: (Boolean) -> Unit) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
            LiveStatsEntry(state.liveStats, onLiveStats)
    }
}
