package org.peldetor.transcriber

/** Decoding failed part way; [totalMs] is 0 or less when the length is unknown. */
class DecodeStoppedException(val decodedMs: Long, val totalMs: Long) :
    DecodeException(decodeStoppedMessage(decodedMs, totalMs))
