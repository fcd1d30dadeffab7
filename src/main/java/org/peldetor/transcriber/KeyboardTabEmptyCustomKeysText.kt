/*
 * Renders one lazy list item of fixed placeholder text from a string resource, in the colour
 * scheme's on-surface-variant colour.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

internal class KeyboardTabEmptyCustomKeysText(private val cs: ColorScheme) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // A line height of 18 sp against 13 sp text leaves room between lines if the message
        // wraps.
        Text(
            text = stringResource(R.string.ime_custom_keys_empty),
            color = cs.onSurfaceVariant,
            fontSize = 13.sp,
            lineHeight = 18.sp
        )
    }
}
