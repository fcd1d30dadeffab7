/*
 * Builds the home list item for recording and transcribing as a service card with a fixed test
 * tag, passing onRecord as its click handler.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

internal fun HomeTabRecordItem(
    onRecord: () -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    ServiceCard(
        iconText = "🎙",
        title = stringResource(R.string.record_and_transcribe),
        testTag = "peldetor/home/record",
        onClick = onRecord,
    )
}
