/*
 * Produces a row-scoped composable lambda that draws the localized delete label in the same bold
 * 13sp onSurfaceVariant style as the rename label.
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
 * The lambda keeps the cs passed here, and the label text is looked up on each composition.
 */
internal fun HistoryRowDeleteLabel(
    cs: ColorScheme,
): @Composable RowScope.() -> Unit = {
    Text(
        stringResource(R.string.action_delete),
        color = cs.onSurfaceVariant,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
    )
}
