package org.peldetor.transcriber

// Whether a transcript segment overlaps the range.
// Overlap semantics, not strict containment: a segment that only partly
// lies inside the range counts, one that merely touches an edge does not.
fun TranscriptSegment.overlapsRange(range: AudioRange): Boolean =
    endMs > range.startMs && startMs < range.endMs

// Shift segments + word timestamps from cropped-audio time back onto the
// ORIGINAL media timeline by adding `range.startMs`. A null range, or one
// starting at 0, leaves times untouched.
fun List<TranscriptSegment>.rebasedToOriginal(range: AudioRange?): List<TranscriptSegment> {
    // A start at or below 0 returns the list unchanged, so times are never shifted earlier.
    if (range == null || range.startMs <= 0L) return this
    val off = range.startMs
    // For example, with start 5000, a segment at 200–900 becomes 5200–5900, and its words shift by
    // the same 5000.
    return map {
        it.copy(
            startMs = it.startMs + off,
            endMs = it.endMs + off,
            words = it.words.map { w -> w.copy(startMs = w.startMs + off, endMs = w.endMs + off) },
        )
    }
}
