/*
 * Renders the changelog entry as a lazy-list row that only forwards its open callback to
 * ChangelogEntry.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Changelog entry. */
internal class ChangelogItem(
    private val onOpenChangelog: () -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke() {
        ChangelogEntry(onOpenChangelog)
    }
}
