package org.peldetor.transcriber

/**
 * Unchecked exception with an optional message that defaults to null.
 */
class ModelNotAvailableException(message: String? = null) : RuntimeException(message)
