package org.peldetor.transcriber

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable

/** Content of the history "Clear all" button: the error-coloured [ClearAllLabel]. */
@Composable
internal fun RowScope.ClearConfirmButtonContent(cs: ColorScheme) {
    ClearAllLabel(cs)(this)
}
