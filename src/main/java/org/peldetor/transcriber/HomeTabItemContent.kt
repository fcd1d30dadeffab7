/*
 * Returns an indexed lazy-item lambda that shows the item at that index in a QuickModelCard; any
 * item that is not a ModelRow makes the cast throw.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

fun HomeTabItemContent(
    items: List<*>,
    actionsInlined: Actions,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val m = items[index] as org.peldetor.transcriber.ModelRow
    QuickModelCard(m, actionsInlined)
}
