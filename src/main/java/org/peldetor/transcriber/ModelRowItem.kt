/*
 * Renders one CompactModelRow for an entry of state.standard and records that row's delete request
 * in the shared deleteTarget state.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ModelRowItem(
  private val state: PeldetorUiState, private val actions: Actions,
  private val deleteTarget: MutableState<String?>,
) {
  @Composable fun LazyItemScope.invoke(index: Int) {
    // The index must be a valid position in state.standard, and the delete callback stores
    // whatever value the row passes as the pending delete target.
    CompactModelRow(state.standard[index], actions, { deleteTarget.value = it })
  }
}
