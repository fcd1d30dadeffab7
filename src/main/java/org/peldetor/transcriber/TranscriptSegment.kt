package org.peldetor.transcriber

/** A timed piece of transcript; times in ms on the media timeline. */
data class TranscriptSegment(
    val startMs: Long,
    val endMs: Long,
    val text: String,
    val words: List<TranscriptWord> = emptyList(),
    /** A long pause came before it. */
    val startsParagraph: Boolean = false,
)
