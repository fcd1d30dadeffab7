/*
 * Renders the dictionary entry as a lazy-list row, passing whether the dictionary is enabled and
 * the open callback to DictionaryEntry.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Dictionary entry. */
internal class DictionaryItem(
    private val state: PeldetorUiState,
    private val onOpenDictionary: () -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke() {
        DictionaryEntry(state.dictionaryEnabled, onOpenDictionary)
    }
}
