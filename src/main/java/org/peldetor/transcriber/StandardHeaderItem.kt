/*
 * Renders StandardHeader as a lazy-list item and lets it expand or collapse the model list through
 * the shared modelsExpanded state.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class StandardHeaderItem(private val modelsExpanded: MutableState<Boolean>) {
  @Composable fun LazyItemScope.invoke() {
    // Each click flips the flag, so repeated clicks alternate between expanded and collapsed.
    StandardHeader(
      modelsExpanded.value,
      { modelsExpanded.value = !modelsExpanded.value },
    )
  }
}
