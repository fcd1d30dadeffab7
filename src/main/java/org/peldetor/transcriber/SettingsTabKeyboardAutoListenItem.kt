/*
 * Lazy-list item that shows the keyboard auto-listen flag from the UI state as a toggle.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SettingsTabKeyboardAutoListenItem(private val state: PeldetorUiState, private val onKeyboardAutoListen: (Boolean) -> Unit) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
            // No icon argument is given, so the entry uses its default for that parameter, unlike
            // the file denoise toggle.
            KeyboardToggleEntry(
                enabled = state.keyboardAutoListen,
                onToggle = onKeyboardAutoListen,
                titleRes = R.string.keyboard_auto_listen_title,
                subRes = R.string.keyboard_auto_listen_sub,
            )
    }
}
