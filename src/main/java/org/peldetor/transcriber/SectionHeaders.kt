/*
 * Expand/collapse headers of the standard and custom model sections in Settings.
 */
package org.peldetor.transcriber

import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Header of the standard models section; a tap calls [onToggle]. */
@Composable
fun StandardHeader(expanded: Boolean, onToggle: () -> Unit) {
    SectionHeader(R.string.standard_models, expanded, onToggle)
}

/** Header of the custom models section; a tap calls [onToggleCustom]. */
@Composable
fun CustomHeader(customExpanded: Boolean, onToggleCustom: () -> Unit) {
    SectionHeader(R.string.custom_models, customExpanded, onToggleCustom)
}

@Composable
private fun SectionHeader(@StringRes title: Int, expanded: Boolean, onToggle: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onToggle).padding(horizontal = 4.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            stringResource(title),
            Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold,
        )
        Icon(
            painterResource(if (expanded) R.drawable.ic_chevron_up else R.drawable.ic_chevron_down),
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
