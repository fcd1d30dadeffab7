/*
 * Renders the live stats toggle as a lazy-list row, showing the liveStats flag from the UI state
 * and reporting changes through the callback.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Live stats setting. */
internal class LiveStatsItem(
    private val state: PeldetorUiState,
    private val onLiveStats: (Boolean) -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke() {
        LiveStatsEntry(state.liveStats, onLiveStats)
    }
}
