package org.peldetor.transcriber

// A [start, end) window over the *original* media timeline. All ms.
data class AudioRange(val startMs: Long, val endMs: Long)
