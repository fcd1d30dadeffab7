/*
 * Turns a plain composable into a lazy-list item lambda. Invoking it just calls the wrapped
 * content and ignores the item scope.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Wraps a single card's content as a LazyColumn item.
 */
private class SingleCardColumnItem(
  private val content: @Composable () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope) {
    content()
  }
}
