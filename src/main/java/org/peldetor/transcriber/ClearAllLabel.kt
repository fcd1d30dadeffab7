/*
 * Supplies row content as a class implementing the composable function type, drawing the clear-all
 * string in the theme's error color from the given scheme.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/** Error-colored "Clear All" button label. */
internal class ClearAllLabel(
    private val cs: ColorScheme,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(stringResource(R.string.history_clear_all), color = cs.error)
    }
}
