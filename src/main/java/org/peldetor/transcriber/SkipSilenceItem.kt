/*
 * Renders the skip-silence toggle as a lazy-list row, passing the whole UI state and the Boolean
 * change callback to SkipSilenceEntry.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Skip-silence setting. */
internal class SkipSilenceItem(
    private val state: PeldetorUiState,
    private val onSkipSilence: (Boolean) -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke() {
        SkipSilenceEntry(state, onSkipSilence)
    }
}
