/*
 * Draws a save icon whose content description is built from a string resource filled in with the
 * given format's extension.
 */
package org.peldetor.transcriber

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

/**
 * The "save as <format>" icon of the history entry dialog, described with the
 * format's extension.
 */
class HistoryEntrySaveIcon(
    val format: TranscriptFormat
) : @Composable () -> Unit {

    /**
     * No tint is set, so Icon falls back to its default content color. The extension is passed as
     * the format argument of action_save_ext.
     */
    @Composable
    override operator fun invoke(): Unit = Icon(
        painter = painterResource(R.drawable.ic_action_save),
        contentDescription = stringResource(R.string.action_save_ext, format.extension)
    )
}
