/*
 * Renders one settings-tab list item holding the model catalog filter controls.
 * ModelCatalogFilters gets the current filter and the callback that reports a new choice.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class SettingsTabItem6(
  private val modelFilter: ModelCatalogFilter,
  private val onModelFilter: (ModelCatalogFilter) -> Unit,
) : Function3<LazyItemScope, Composer, Int, Unit> {
  override fun invoke(
    itemScope: LazyItemScope,
    composer: Composer,
    changed: Int,
  ) {
    if ((changed and 17) == 16 && composer.skipping) {
      composer.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        traceEventStart(
          1852506962,
          changed,
          -1,
          "org.peldetor.transcriber.SettingsTab.<anonymous>.<anonymous>.<anonymous> (PeldetorScreen.kt:1197)",
        )
      }

      // modelFilter is fixed for each instance, so a choice sent through onModelFilter shows here
      // only after the parent builds an item with the new filter.
      ModelCatalogFilters(
        modelFilter,
        onModelFilter,
        composer,
        0,
      )
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
