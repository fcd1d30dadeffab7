/*
 * Renders one settings-tab list item showing the language entry, and passes the stored
 * onPickLanguage callback to LanguageEntry as it is.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class SettingsTabItem5(private val onPickLanguage: () -> Unit) :
  Function3<LazyItemScope, Composer, Int, Unit> {
  override fun invoke(
    itemScope: LazyItemScope,
    composer: Composer,
    changed: Int,
  ) {
    if ((changed and 17) == 16 && composer.skipping) {
      // When the masked flags equal 16 and the composer is skipping, LanguageEntry is not called
      // again and its previous output stays.
      composer.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        // This start pairs with the end call below, and both run only while tracing.
        traceEventStart(
          -891491085,
          changed,
          -1,
          "org.peldetor.transcriber.SettingsTab.<anonymous>.<anonymous>.<anonymous> (PeldetorScreen.kt:1196)",
        )
      }

      LanguageEntry(
        onPickLanguage,
        composer,
        0,
      )
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
