package org.peldetor.transcriber

/** Cooperative cancel flag shared between a caller and a running job. */
class CancellationToken {
    @Volatile var isCancelled = false
        private set

    fun cancel() {
        isCancelled = true
    }
}
