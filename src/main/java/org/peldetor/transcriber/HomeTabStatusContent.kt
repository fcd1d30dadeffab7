/*
 * Chooses the home tab's status item, showing a nudge card on first run and a status card
 * otherwise; both cards get a callback that opens the Settings tab.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun HomeTabStatusContent(
    state: PeldetorUiState,
    actions: Actions,
    onOpenTab: (PeldetorTab) -> Unit,
    onSwitchModel: () -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    val openSettings = { onOpenTab(PeldetorTab.Settings) }
    if (state.firstRun) {
        NudgeCard(state, actions, openSettings)
    } else {
        StatusCard(state, openSettings, onSwitchModel)
    }
}
