package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * First run shows NudgeCard, otherwise StatusCard; both receive a callback that opens
 * PeldetorTab.Settings.
 */
internal fun homeTabCardItem(
    state: PeldetorUiState,
    actions: Actions,
    onOpenTab: (PeldetorTab) -> Unit,
    onSwitchModel: () -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    if (state.firstRun) {
        NudgeCard(state, actions, { onOpenTab(PeldetorTab.Settings) })
    } else {
        StatusCard(
            state,
            { onOpenTab(PeldetorTab.Settings) },
            onSwitchModel,
        )
    }
}
