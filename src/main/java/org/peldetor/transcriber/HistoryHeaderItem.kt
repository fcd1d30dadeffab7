/*
 * Draws the history section header as a lazy-list item: a bold title on the left and a text button
 * at the end of the row. The button only sets a shared MutableState flag to true. Whoever owns
 * that flag decides whether the confirmation appears and must reset it, so the header keeps no
 * state of its own.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * History section header row: the section title plus a TextButton that
 * opens the clear-all confirmation.
 */
internal class HistoryHeaderItem(
    private val cs: androidx.compose.material3.ColorScheme,
    private val showClearConfirmation: MutableState<Boolean>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        androidx.compose.foundation.layout.Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the title all the width the button leaves, which pushes the button
            // to the right edge even though the arrangement is Start.
            Text(
                stringResource(R.string.history_section_title),
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 4.dp, top = 20.dp, bottom = 8.dp),
                color = cs.onSurfaceVariant,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.8.sp,
            )
            androidx.compose.material3.TextButton(
                onClick = { showClearConfirmation.value = true },
            ) {
                // The button's content comes from ClearConfirmButtonContent, drawn with the same
                // color scheme as the title.
                ClearConfirmButtonContent(cs)
            }
        }
    }
}
