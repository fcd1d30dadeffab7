/*
 * Builds the home list item for transcribing an audio file as a service card with a fixed test
 * tag, passing onPickFile as its click handler.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

internal fun HomeTabPickFileItem(
    onPickFile: () -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    ServiceCard(
        iconText = "📁",
        title = stringResource(R.string.transcribe_audio_file),
        testTag = "peldetor/home/pick_file",
        onClick = onPickFile,
    )
}
