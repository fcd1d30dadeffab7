package org.peldetor.transcriber

import kotlin.math.max

/**
 * Tracks how long the engine has been transcribing: the wall clock since recognition
 * began, floored by the engine's reported inference time.
 *
 * When the engine reports its recognition phase, the clock starts at the first report of
 * it and resets between runs when it clears, falling back to the reported figure. For
 * engines that never report a phase, the clock starts at the first report of buffered
 * audio.
 */
internal class RecognitionTiming {
    private var decodedAt: Long? = null
    private var recognitionAt: Long? = null
    private var explicit = false
    private var reportedMs = 0L

    fun update(metrics: TranscriptionMetrics, now: Long) {
        // Set once and never cleared.
        if (decodedAt == null && metrics.audioDurationMs > 0) decodedAt = now
        when (metrics.recognitionInProgress) {
            true -> {
                explicit = true
                if (recognitionAt == null) recognitionAt = now
            }
            false -> {
                explicit = true
                // explicit never resets, so the buffered-audio start is ignored once any phase
                // appears.
                recognitionAt = null
            }
            null -> {}
        }
        // Zero reports keep the last positive figure.
        if (metrics.inferenceMs > 0) reportedMs = metrics.inferenceMs
    }

    fun durationAt(now: Long): Long {
        val start = if (explicit) recognitionAt else decodedAt
        // E.g. reportedMs 1200, start 10000, now 10500 gives 1200; now 12000 gives 2000.
        return if (start == null) reportedMs else max(reportedMs, now - start)
    }
}
