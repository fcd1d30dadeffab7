/*
 * Renders one settings-tab list item made of a single Text: the models_explainer string resource,
 * drawn in the captured color scheme's onSurfaceVariant color at medium weight.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class SettingsTabItem4(private val cs: ColorScheme) :
  Function3<LazyItemScope, Composer, Int, Unit> {
  override fun invoke(
    itemScope: LazyItemScope,
    composer: Composer,
    changed: Int,
  ) {
    if ((changed and 17) == 16 && composer.skipping) {
      // The Text keeps its last output only when the masked flags equal 16 and the composer is
      // skipping.
      composer.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        traceEventStart(
          1617598858,
          changed,
          -1,
          "org.peldetor.transcriber.SettingsTab.<anonymous>.<anonymous>.<anonymous> (PeldetorScreen.kt:1190)",
        )
      }
      Text(
        text = stringResource(
          R.string.models_explainer,
          composer,
          0,
        ),
        modifier = Modifier.padding(horizontal = 4.dp, vertical = 14.dp),
        color = cs.onSurfaceVariant,
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium,
        lineHeight = 17.sp,
        composer = composer,
        composerChanged = 199728,
        composerChanged1 = 6,
      )
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
