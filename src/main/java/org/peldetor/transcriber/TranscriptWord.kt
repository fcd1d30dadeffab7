package org.peldetor.transcriber

/**
 * A word-level timestamped transcript item.
 */
data class TranscriptWord(val startMs: Long, val endMs: Long, val text: String)
