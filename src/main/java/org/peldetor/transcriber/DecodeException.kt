package org.peldetor.transcriber

/** The audio could not be read or decoded. */
open class DecodeException(message: String?) : RuntimeException(message)
