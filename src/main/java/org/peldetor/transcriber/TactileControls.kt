/*
 * Material3 buttons and switch that give a short haptic tap before running their callback.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** TextButton with tap feedback. */
@Composable
fun TactileTextButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit,
) {
    val tap = tapFeedback()
    TextButton(onClick = { tap(); onClick() }, modifier = modifier, enabled = enabled, content = content)
}

/** IconButton with tap feedback. */
@Composable
fun TactileIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable () -> Unit,
) {
    val tap = tapFeedback()
    IconButton(onClick = { tap(); onClick() }, modifier = modifier, enabled = enabled, content = content)
}

/** Switch with tap feedback; a null [onCheckedChange] makes it display-only. */
@Composable
fun TactileSwitch(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val tap = tapFeedback()
    Switch(
        checked = checked,
        onCheckedChange = onCheckedChange?.let { change -> { tap(); change(it) } },
        modifier = modifier,
        enabled = enabled,
    )
}
