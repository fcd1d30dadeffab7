/*
 * Renders one settings-tab list item that shows the benchmark entry, handing the state's
 * benchmarkRuns and the open callback straight to BenchmarkEntry.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class SettingsTabItem34(
  private val state: PeldetorUiState,
  private val onOpenBenchmarks: () -> Unit,
) : Function3<LazyItemScope, Composer, Int, Unit> {
  override fun invoke(
    itemScope: LazyItemScope,
    composer: Composer,
    changed: Int,
  ) {
    // Unless the masked flags equal 16 while the composer is skipping, the body runs again.
    if ((changed and 17) == 16 && composer.skipping) {
      composer.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        // The trace events bracket the call only while a trace is being recorded.
        traceEventStart(
          -1918331997,
          changed,
          -1,
          "org.peldetor.transcriber.SettingsTab.<anonymous>.<anonymous>.<anonymous> (PeldetorScreen.kt:1330)",
        )
      }

      BenchmarkEntry(
        state.benchmarkRuns,
        onOpenBenchmarks,
        composer,
        0,
      )
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
