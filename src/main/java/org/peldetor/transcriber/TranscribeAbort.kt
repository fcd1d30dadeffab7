package org.peldetor.transcriber

/** Handle to a native abort flag used to cancel transcription. */
class TranscribeAbort(internal var ptr: Long) {
    fun cancel() {
        if (ptr != 0L) TranscribeLib.nativeAbortSet(ptr)
    }

    /**
     * Zeroing ptr makes repeated close, and cancel after close, do nothing.
     */
    fun close() {
        if (ptr != 0L) {
            TranscribeLib.nativeAbortFree(ptr)
            ptr = 0L
        }
    }

    companion object {
        fun create(): TranscribeAbort = TranscribeAbort(TranscribeLib.nativeAbortNew())
    }
}
