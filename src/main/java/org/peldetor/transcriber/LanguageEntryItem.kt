/*
 * Turns LanguageEntry into a lazy-list item whose click sets the shared showLanguages flag.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class LanguageEntryItem(private val showLanguages: MutableState<Boolean>) {
  @Composable fun LazyItemScope.invoke() {
    // Only sets the flag to true; nothing here sets it back to false.
    LanguageEntry({ showLanguages.value = true })
  }
}
