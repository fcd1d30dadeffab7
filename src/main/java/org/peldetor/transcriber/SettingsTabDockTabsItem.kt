/*
 * Lazy-list item for the dock tabs choice, which passes the value and its change callback straight
 * to the entry.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SettingsTabDockTabsItem(private val dockTabs: DockTabs, private val onDockTabs: (DockTabs) -> Unit) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
            DockTabsEntry(dockTabs, onDockTabs)
    }
}
