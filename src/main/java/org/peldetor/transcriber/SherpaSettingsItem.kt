/*
 * Lazy list item that lets sherpaPlugin draw its settings blocks from the current rows and busy
 * flag. It forwards the shared actions along with the delete-request and import callbacks.
 */
package org.peldetor.transcriber

import android.net.Uri
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class SherpaSettingsItem(
    private val sherpaPlugin: SherpaPlugin,
    private val state: PeldetorUiState,
    private val actions: Actions,
    private val onRequestDelete: (String) -> Unit,
    private val onImportSherpa: (String, String, List<String>, Map<String, Uri>, (Throwable) -> Unit) -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Inside with, SettingsBlocks resolves with the plugin as its receiver.
        with(sherpaPlugin) {
            // The arguments are positional, so their order must match the parameter order of
            // SettingsBlocks.
            SettingsBlocks(
                state.sherpaRows,
                state.sherpaBusy,
                actions.onUse,
                actions.onDelete,
                actions.onTogglePinned,
                onRequestDelete,
                onImportSherpa,
            )
        }
    }
}
