/*
 * Returns an indexed lazy-item lambda that shows the model row at that index in a QuickModelCard.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

fun HomeTabItemContent(
    items: List<ModelRow>,
    actions: Actions,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    QuickModelCard(items[index], actions)
}
