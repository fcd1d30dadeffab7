/*
 * Draws the lazy-list entry at an index by passing that ModelRow, the shared actions and the
 * delete callback to CompactModelRow.
 */
package org.peldetor.transcriber

private class SettingsTabRowItemC(
    private val items: List<ModelRow>,
    private val actions: Actions,
    private val onRequestDelete: (String) -> Unit,
) : @androidx.compose.runtime.Composable (
    androidx.compose.foundation.lazy.LazyItemScope,
    Int,
) -> Unit {
    @androidx.compose.runtime.Composable
    override fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        // An out-of-range index throws here.
        val row = items[index]
        CompactModelRow(row, actions, onRequestDelete)
    }
}
