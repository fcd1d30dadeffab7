/*
 * Builds the home-list item lambda that shows a service card for transcribing an audio range.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * The card's last-argument callback simply forwards to onPickRange.
 */
internal fun pickRangeServiceItem(onPickRange: () -> Unit): @Composable LazyItemScope.() -> Unit = {
    ServiceCard("\u23f1", stringResource(R.string.transcribe_audio_range), null, "peldetor/home/pick_range", { onPickRange() })
}
