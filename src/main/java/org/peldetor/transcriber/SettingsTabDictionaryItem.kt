/*
 * Lazy-list item that passes the dictionaryEnabled flag and a no-argument open callback to the
 * dictionary entry.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SettingsTabDictionaryItem(private val state: PeldetorUiState, private val onOpenDictionary: () -> Unit) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
            DictionaryEntry(state.dictionaryEnabled, onOpenDictionary)
    }
}
