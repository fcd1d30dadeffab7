/*
 * Renders the history row for one list index, wiring open, rename and delete actions for that
 * entry into HistoryRowCard. Rename does not call out: it writes the entry's id into the shared
 * renameTargetId state, so whatever reads that state can react.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class RecordTabItemContent(
    private val items: List<TranscriptHistory.Entry>,
    private val onOpenEntry: (TranscriptHistory.Entry) -> Unit,
    private val renameTargetId: MutableState<String?>,
    private val onDeleteEntry: (TranscriptHistory.Entry) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val entry = items[index]
        // Each lambda is remembered, keyed on its callback and the entry, so recompositions reuse
        // the same instance until either key changes.
        val openAction = remember(onOpenEntry, entry) { { onOpenEntry(entry) } }
        val renameAction = remember(renameTargetId, entry) { { renameTargetId.value = entry.id } }
        val deleteAction = remember(onDeleteEntry, entry) { { onDeleteEntry(entry) } }
        HistoryRowCard(entry, openAction, renameAction, deleteAction)
    }
}
