/*
 * Adapts a model list and its callbacks into a lazy-list item lambda. Each call looks up the row
 * by index and hands it, with the shared actions and delete callback, to CompactModelRow.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Row content of the settings model list: renders the [CompactModelRow] for the
 * item at the given index.
 */
private class SettingsTabItemContent(
  private val items: List<ModelRow>,
  private val actions: Actions,
  private val onRequestDelete: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope, i: Int) {
    // Any index passed in must be below items.size, or the lookup throws; the scope argument is
    // not used.
    CompactModelRow(items[i], actions, onRequestDelete)
  }
}
