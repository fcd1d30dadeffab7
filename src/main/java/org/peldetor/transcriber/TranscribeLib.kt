package org.peldetor.transcriber

import java.nio.ByteBuffer
import java.nio.ByteOrder

private const val LOG_TAG = "Transcribe"

/** Copies PCM samples into a native-order direct ByteBuffer. */
internal fun pcmBuffer(samples: FloatArray): ByteBuffer {
    val byteCount = samples.size * Float.SIZE_BYTES
    val buffer = ByteBuffer.allocateDirect(byteCount).order(ByteOrder.nativeOrder())
    // 16,000 samples give 64,000 bytes; the returned buffer starts at position 0.
    buffer.asFloatBuffer().put(samples)
    buffer.position(0)
    return buffer
}

/** Native abort flags used by [TranscribeAbort]; no library in this build provides them. */
object TranscribeLib {
    external fun nativeAbortNew(): Long

    external fun nativeAbortSet(ptr: Long)

    external fun nativeAbortFree(ptr: Long)
}
