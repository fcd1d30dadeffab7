/*
 * Draws the ModelRow at index i of items as a CompactModelRow inside a replace group, and gives
 * every row the same actions and onRequestDelete.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

public class SettingsTabItemsDefault4(
  private val items: List<*>,
  private val actions: Actions,
  private val onRequestDelete: (ModelRow) -> Unit,
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
  override fun invoke(
    itemScope: LazyItemScope,
    i: Int,
    composer: Composer,
    changed: Int,
  ) {
    sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma");

    var dirty: Int = changed;
    // If the caller left these bits clear, the composer compares the scope and records 4 if it
    // changed or 2 if not. Mask 48 does the same for i, with 32 or 16.
    if ((changed and 6) == 0) {
      dirty = dirty or (if (composer.changed(itemScope)) 4 else 2);
    }
    if ((changed and 48) == 0) {
      dirty = dirty or (if (composer.changed(i)) 32 else 16);
    }
    // Skip when neither the scope nor the index changed.
    if ((dirty and 147) == 146 && composer.skipping) {
      // Example: with changed of 128 and nothing changed, the flags become 146 and the body is
      // skipped. A changed scope gives 148, which masks to 144, so the body runs.
      composer.skipToGroupEnd();
    } else {
      if (isTraceInProgress()) {
        traceEventStart(
          -632812321,
          dirty,
          -1,
          "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)",
        );
      }

      // Throws ClassCastException when the element at i is not a ModelRow.
      val row: ModelRow = items.get(i) as ModelRow;
      composer.startReplaceGroup(434538901);
      CompactModelRow(row, actions, onRequestDelete, composer, 0);
      composer.endReplaceGroup();
      if (isTraceInProgress()) {
        traceEventEnd();
      }
    }
  }
}
