/*
 * Shows DictionaryEntry as a lazy-list item that reflects whether the dictionary is enabled and
 * opens the dictionary when clicked.
 */
package org.peldetor.transcriber

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class DictionaryEntryItem(private val state: PeldetorUiState, private val context: Context) {
  @Composable fun LazyItemScope.invoke() {
    // The context is captured when the item is built and passed to openDictionary on each click.
    DictionaryEntry(state.dictionaryEnabled, { openDictionary(context) })
  }
}
