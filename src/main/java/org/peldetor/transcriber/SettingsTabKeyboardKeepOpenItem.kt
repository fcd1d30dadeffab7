/*
 * Lazy-list item that shows the keyboard keep-open flag from the UI state as a toggle.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SettingsTabKeyboardKeepOpenItem(private val state: PeldetorUiState, private val onKeyboardKeepOpen: (Boolean) -> Unit) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
            // The same toggle entry as the other keyboard items, only with its own flag, callback
            // and two string resources.
            KeyboardToggleEntry(
                enabled = state.keyboardKeepOpen,
                onToggle = onKeyboardKeepOpen,
                titleRes = R.string.keyboard_keep_open_title,
                subRes = R.string.keyboard_keep_open_sub,
            )
    }
}
