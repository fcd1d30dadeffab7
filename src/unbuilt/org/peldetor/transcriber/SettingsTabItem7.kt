/*
 * Renders one settings-tab list item holding the StandardHeader row, and passes it the expanded
 * flag and the toggle callback.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class SettingsTabItem7(
  private val modelsExpanded: Boolean,
  private val onToggleStandard: () -> Unit,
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
        // The tracing brackets the header call only while a trace is active.
        traceEventStart(
          -693458865,
          changed,
          -1,
          "org.peldetor.transcriber.SettingsTab.<anonymous>.<anonymous>.<anonymous> (PeldetorScreen.kt:1199)",
        )
      }

      // modelsExpanded is fixed for each instance, so calling onToggleStandard changes the header
      // only after the parent creates an item with the new flag.
      StandardHeader(
        modelsExpanded,
        onToggleStandard,
        composer,
        0,
      )
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
