package org.peldetor.transcriber

/** Text of one streamed chunk and the language it was recognized in. */
data class TranscribedSegment(val text: String, val language: String)
