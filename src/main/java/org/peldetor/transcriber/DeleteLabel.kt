/*
 * Returns a RowScope content lambda that draws the localized delete action as a small bold text
 * label.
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
 * The label color comes from the passed scheme's onSurfaceVariant, so the caller chooses the
 * scheme.
 */
internal fun deleteLabel(cs: ColorScheme): @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.action_delete),
        color = cs.onSurfaceVariant,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
    )
}
