/*
 * Renders the keyboard auto-listen toggle as a lazy-list row. The current value comes from the UI
 * state, and each change goes to the Boolean callback.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Keyboard auto-listen setting. */
internal class KeyboardAutoListenItem(
    private val state: PeldetorUiState,
    private val onKeyboardAutoListen: (Boolean) -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke() {
        KeyboardAutoListenEntry(state.keyboardAutoListen, onKeyboardAutoListen)
    }
}
