package org.peldetor.transcriber

import android.net.Uri

/** One picked file of a batch, queued until the run before it finishes. */
internal data class BatchItem(
    val uri: Uri,
    val name: String,
    val range: AudioRange? = null,
    val denoise: Boolean = false,
)
