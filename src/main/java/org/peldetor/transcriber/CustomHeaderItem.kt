/*
 * Lazy list item that forwards its expanded flag and toggle callback to CustomHeader. The flag is
 * fixed for each instance.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class CustomHeaderItem(
    private val customExpanded: Boolean,
    private val onToggleCustom: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        CustomHeader(customExpanded = customExpanded, onToggleCustom = onToggleCustom)
    }
}
