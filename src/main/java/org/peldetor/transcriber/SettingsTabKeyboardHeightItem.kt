/*
 * Lazy-list item for the keyboard height, which reads only the height field of the UI state and
 * sends choices to the callback.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SettingsTabKeyboardHeightItem(private val state: PeldetorUiState, private val onKeyboardHeight: (KeyboardHeight) -> Unit) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
            KeyboardHeightEntry(state.keyboardHeight, onKeyboardHeight)
    }
}
