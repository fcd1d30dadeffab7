package org.peldetor.transcriber

/** Word-level result with its time offsets. */
class TranscribeWordData(val startMs: Long, val endMs: Long, val text: String)
