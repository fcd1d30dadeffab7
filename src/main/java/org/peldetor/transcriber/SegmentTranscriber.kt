/*
 * Declares a single-method contract that turns a sample buffer and sample count into a nullable
 * transcribed segment.
 */
package org.peldetor.transcriber

import java.nio.ByteBuffer

import org.json.JSONException

fun interface SegmentTranscriber {
    /**
     * Java callers see JSONException as a declared checked exception and must handle it.
     */
    @Throws(JSONException::class)
    fun transcribe(
        samples: ByteBuffer,
        sampleCount: Int,
        language: String,
        prompt: String?,
        cancellation: CancellationToken,
    ): TranscribedSegment?
}
