package org.peldetor.transcriber

/**
 * Timing and memory figures of one run; zero means not measured. [recognitionInProgress] is null
 * for engines that do not report their recognition phase.
 */
data class TranscriptionMetrics(
    val audioDurationMs: Long = 0,
    val decodeMs: Long = 0,
    val inferenceMs: Long = 0,
    val modelLoadMs: Long = 0,
    val modelPssMb: Int = 0,
    val modelMemoryDeltaMb: Int = 0,
    val totalMs: Long = 0,
    val pssMb: Int = 0,
    val peakPssMb: Int = 0,
    val freeRamMb: Int = 0,
    val recognitionInProgress: Boolean? = null,
) {
    /** Real-time factor: inference time over audio length, null until both are known. */
    val rtf: Double?
        get() = if (audioDurationMs > 0 && inferenceMs > 0) inferenceMs.toDouble() / audioDurationMs else null
}
