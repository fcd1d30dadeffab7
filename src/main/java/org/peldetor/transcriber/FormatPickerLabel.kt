/*
 * Shows a transcript format's name as a small, extra-bold, padded label whose color depends on
 * whether it is selected.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The format name shown on a format button in the format picker; drawn in the
 * onPrimary color when selected, else in onSurfaceVariant.
 */
class FormatPickerLabel(
    val format: TranscriptFormat,
    val selected: Boolean,
    val colors: ColorScheme
) : @Composable () -> Unit {

    /**
     * Selection changes only the color: selected gives colors.onPrimary, otherwise
     * colors.onSurfaceVariant. The padding of 12 dp across and 6 dp up and down, the 11 sp size
     * and the 0.5 sp letter spacing stay the same in both cases.
     */
    @Composable
    override operator fun invoke(): Unit = Text(
        text = format.name,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        color = if (selected) colors.onPrimary else colors.onSurfaceVariant,
        fontSize = 11.sp,
        fontWeight = FontWeight.ExtraBold,
        letterSpacing = 0.5.sp
    )
}
