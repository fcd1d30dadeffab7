/*
 * Builds an indexed lazy-list item lambda that shows each ModelRow as a QuickModelCard.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun modelRowContent(
    items: List<ModelRow>,
    actions: Actions,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    QuickModelCard(items[index], actions)
}
