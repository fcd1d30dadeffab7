/*
 * Builds the home-list item lambda that shows a service card for recording and transcribing audio.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * The card's last-argument callback simply forwards to onRecord.
 */
internal fun recordServiceItem(onRecord: () -> Unit): @Composable LazyItemScope.() -> Unit = {
    ServiceCard("\ud83c\udf99", stringResource(R.string.record_and_transcribe), null, "peldetor/home/record", { onRecord() })
}
