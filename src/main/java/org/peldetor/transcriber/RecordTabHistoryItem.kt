/*
 * Renders the history entry at a lazy-list index as a card. The card's open and delete gestures
 * call back with that entry, and its rename gesture stores the entry's id in shared state.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Renders one transcript-history card. */
class RecordTabHistoryItem(
    private val items: List<TranscriptHistory.Entry>,
    private val onOpenEntry: (TranscriptHistory.Entry) -> Unit,
    private val renameTargetId: MutableState<String?>,
    private val onDeleteEntry: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or this lookup throws.
        val entry = items[index]
        HistoryRowCard(
            entry = entry,
            onOpen = { onOpenEntry(entry) },
            onRename = { renameTargetId.value = entry.id },
            onDelete = { onDeleteEntry(entry.id) },
        )
    }
}
