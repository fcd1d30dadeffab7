/*
 * Renders the input language entry as a lazy-list row that forwards its picker callback to
 * LanguageEntry.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Input language entry. */
internal class LanguageItem(
    private val onPickLanguage: () -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke() {
        LanguageEntry(onPickLanguage)
    }
}
