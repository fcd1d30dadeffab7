/*
 * Returns a composable save icon whose accessibility label includes the given transcript format's
 * extension.
 */
package org.peldetor.transcriber

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

fun HistoryEntryDialogSaveIcon(format: TranscriptFormat): @Composable () -> Unit =
    @Composable {
        // No tint is passed, so Icon uses its default content color.
        Icon(
            painterResource(R.drawable.ic_action_save),
            contentDescription = stringResource(R.string.action_save_ext, format.extension),
        )
    }
