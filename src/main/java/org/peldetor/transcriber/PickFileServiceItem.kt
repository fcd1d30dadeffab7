/*
 * Builds the home-list item lambda that shows a service card for transcribing an audio file.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * The card's last-argument callback simply forwards to onPickFile.
 */
internal fun pickFileServiceItem(onPickFile: () -> Unit): @Composable LazyItemScope.() -> Unit = {
    ServiceCard("\ud83d\udcc1", stringResource(R.string.transcribe_audio_file), null, "peldetor/home/pick_file", { onPickFile() })
}
