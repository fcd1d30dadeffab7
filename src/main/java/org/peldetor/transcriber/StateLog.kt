package org.peldetor.transcriber

/** Hook for abbreviated state logs; messages are currently discarded. */
object StateLog {
    private const val TAG = "peldetor.state"

    /**
     * Callers still build the message string, since arguments are evaluated eagerly.
     */
    fun log(message: String) {
        // Intentionally a no-op.
    }
}
