package org.peldetor.transcriber

/** Outcome of a single streaming or batch transcription run. */
internal enum class TranscriptionRunResult {
    /**
     * Declaration order fixes each constant's ordinal, so reordering them changes ordinal and
     * compareTo results.
     */
    SUCCESS, FAILED, CANCELLED,
    REJECTED,
}
