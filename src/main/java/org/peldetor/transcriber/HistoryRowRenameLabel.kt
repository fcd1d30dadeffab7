/*
 * Produces a row-scoped composable lambda that draws the localized rename label in bold 13sp text
 * using the onSurfaceVariant color.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The lambda captures cs when it is built, while the string resource is resolved only when it
 * composes.
 */
internal fun HistoryRowRenameLabel(
    cs: ColorScheme,
): @Composable RowScope.() -> Unit = {
    Text(
        stringResource(R.string.history_rename),
        color = cs.onSurfaceVariant,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
    )
}
