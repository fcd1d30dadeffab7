/*
 * Lazy-list item for the skip-silence setting, which hands the entry the whole UI state and the
 * change callback.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SettingsTabSkipSilenceItem(private val state: PeldetorUiState, private val onSkipSilence: (Boolean) -> Unit) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
            SkipSilenceEntry(state, onSkipSilence)
    }
}
