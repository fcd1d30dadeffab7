package org.peldetor.transcriber

/** Speech span; start and end in milliseconds. */
class VadSpan(val startMs: Long, val endMs: Long)
