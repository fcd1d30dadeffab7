/*
 * Renders a full-width list row with a label and a switch that turns the layout buttons setting on
 * or off. The switch shows settings.enabled. When it is toggled, it reports the new flag through
 * the layout callback, together with the unchanged selected and custom key lists. The caller owns
 * this state, so the switch only moves once the caller passes in updated settings.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class KeyboardTabLayoutRow(
    private val cs: ColorScheme,
    private val settings: KeyboardLayoutSettings,
    private val onConfigureKeyboardLayouts: (Boolean, List<String>, List<String>) -> Unit,
    private val selectedKeys: List<String>,
    private val customKeys: List<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives the label all the width the switch does not use, which pushes the
            // switch to the end of the row.
            Text(
                text = stringResource(R.string.ime_layout_buttons_show),
                modifier = Modifier.weight(1f),
                color = cs.onSurface,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold
            )
            Switch(
                checked = settings.enabled,
                onCheckedChange = { enabled ->
                    onConfigureKeyboardLayouts(enabled, selectedKeys, customKeys)
                }
            )
        }
    }
}
