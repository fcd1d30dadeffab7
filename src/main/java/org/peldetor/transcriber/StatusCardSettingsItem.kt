/*
 * Supplies the label as row content: bold 14 sp text from the nav_settings string, colored with
 * the given scheme's primary color.
 */
package org.peldetor.transcriber

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Label of the status card's Settings button.
private class StatusCardSettingsItem(private val cs: ColorScheme) : @androidx.compose.runtime.Composable (androidx.compose.foundation.layout.RowScope) -> Unit {
    @androidx.compose.runtime.Composable
    override fun invoke(scope: androidx.compose.foundation.layout.RowScope) {
        // The row scope is unused; this single text is the whole label.
        Text(
            text = stringResource(R.string.nav_settings),
            color = cs.primary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
