/*
 * Renders a fixed text row above the model catalog from a string resource, coloured with the
 * supplied scheme's onSurfaceVariant colour.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Plain description above the model catalog. */
internal class ModelsExplainerItem(private val cs: ColorScheme) {
    @Composable
    fun LazyItemScope.invoke() {
        // The 13sp text with a 17sp line height and 14dp vertical padding keeps the text small
        // while spacing it from the rows above and below.
        Text(
            stringResource(R.string.models_explainer),
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 14.dp),
            color = cs.onSurfaceVariant,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 17.sp,
        )
    }
}
