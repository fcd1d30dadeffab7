/*
 * Lazy list item that only passes the held UI state and actions into NudgeCard.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class NudgeItem(
    private val state: PeldetorUiState,
    private val actions: Actions,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        NudgeCard(state, actions)
    }
}
