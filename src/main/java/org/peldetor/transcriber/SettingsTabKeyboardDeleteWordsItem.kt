/*
 * Lazy-list item that shows the keyboard delete-words flag from the UI state as a toggle.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SettingsTabKeyboardDeleteWordsItem(private val state: PeldetorUiState, private val onKeyboardDeleteWords: (Boolean) -> Unit) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
            // The state is read when the item is composed, and the callback is passed to the entry
            // without being wrapped.
            KeyboardToggleEntry(
                enabled = state.keyboardDeleteWords,
                onToggle = onKeyboardDeleteWords,
                titleRes = R.string.keyboard_delete_words_title,
                subRes = R.string.keyboard_delete_words_sub,
            )
    }
}
