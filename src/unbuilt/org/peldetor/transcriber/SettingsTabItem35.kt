/*
 * Renders one settings-tab list item holding the changelog entry, and passes the stored
 * onOpenChangelog callback to ChangelogEntry unchanged.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class SettingsTabItem35(private val onOpenChangelog: () -> Unit) :
  Function3<LazyItemScope, Composer, Int, Unit> {
  override fun invoke(
    itemScope: LazyItemScope,
    composer: Composer,
    changed: Int,
  ) {
    if ((changed and 17) == 16 && composer.skipping) {
      // A skipped item redraws nothing and keeps its previous ChangelogEntry output.
      composer.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        // This start is emitted only while tracing and pairs with the end call after
        // ChangelogEntry.
        traceEventStart(
          -161393217,
          changed,
          -1,
          "org.peldetor.transcriber.SettingsTab.<anonymous>.<anonymous>.<anonymous> (PeldetorScreen.kt:1332)",
        )
      }

      ChangelogEntry(
        onOpenChangelog,
        composer,
        0,
      )
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
