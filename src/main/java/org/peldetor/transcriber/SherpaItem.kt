/*
 * Wraps the Sherpa plugin's settings blocks as a single lazy-list item. It feeds them the current
 * rows and busy flag from the UI state and routes their events to the given callbacks.
 */
package org.peldetor.transcriber

import android.net.Uri
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SherpaItem(
    private val sherpaPlugin: SherpaPlugin,
    private val state: PeldetorUiState,
    private val actions: Actions,
    private val onRequestDelete: (String) -> Unit,
    private val onImportSherpa: (
        modelId: String,
        name: String,
        languages: List<String>,
        files: Map<String, Uri>,
        onError: (Throwable) -> Unit,
    ) -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Cancelling a download goes to actions.onDelete. Delete requests from the plugin go
        // instead to onRequestDelete.
        sherpaPlugin.SettingsBlocks(
            rows = state.sherpaRows,
            busy = state.sherpaBusy,
            onUse = actions.onUse,
            onCancelDownload = actions.onDelete,
            onTogglePinned = actions.onTogglePinned,
            onDeleteRequest = onRequestDelete,
            onImportFiles = onImportSherpa,
        )
    }
}
