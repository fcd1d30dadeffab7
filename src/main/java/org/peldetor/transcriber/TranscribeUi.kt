package org.peldetor.transcriber

import android.net.Uri

/** Immutable-ish snapshot of the transcribe pipeline rendered in the UI. */
data class TranscribeUi(
    val fileName: String,
    val text: String,
    val running: Boolean,
    val error: String?,
    /** Source audio; null when unknown. */
    val sourceUri: Uri? = null,
    val modelName: String? = null,
    val metrics: TranscriptionMetrics = TranscriptionMetrics(),
    val segments: List<TranscriptSegment> = emptyList(),
    val format: TranscriptFormat = TranscriptFormat.TXT,
    val percent: Int = -1,
    val etaMs: Long? = null,
    val batchIndex: Int = 0,
    val batchTotal: Int = 0,
    /** Requested portion of the file. */
    val range: AudioRange? = null,
    /** Elapsed-realtime timestamp of when this run started. */
    val startedAtElapsedMs: Long? = null,
    /** A server endpoint ran this job. */
    val usesEndpoint: Boolean = false,
    /** Audio was decoded and prepared. */
    val audioPrepared: Boolean = false,
) {
    /**
     * Recomputed on every read, not stored. With no segments the raw text is returned whatever
     * format is chosen, so an empty segment list never yields an empty SRT or VTT body.
     */
    val formatted: String
        get() = if (segments.isEmpty()) text else segments.format(format)
}
