/*
 * Renders the model catalog filter controls as a lazy-list row. The current filter is shown, and
 * each new filter value chosen is passed to the callback.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Model catalog filters. */
internal class ModelFilterItem(
    private val modelFilter: ModelCatalogFilter,
    private val onModelFilter: (ModelCatalogFilter) -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke() {
        ModelCatalogFilters(modelFilter, onModelFilter)
    }
}
