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

/** Adds [m]'s figures to this object under the keys [metricsFrom] reads. */
internal fun org.json.JSONObject.putMetrics(m: TranscriptionMetrics): org.json.JSONObject = this
    .put("audioMs", m.audioDurationMs)
    .put("decodeMs", m.decodeMs)
    .put("inferenceMs", m.inferenceMs)
    .put("loadMs", m.modelLoadMs)
    .put("modelPssMb", m.modelPssMb)
    .put("modelDeltaMb", m.modelMemoryDeltaMb)
    .put("totalMs", m.totalMs)
    .put("pssMb", m.pssMb)
    .put("peakPssMb", m.peakPssMb)
    .put("freeRamMb", m.freeRamMb)

/** The figures [putMetrics] wrote into [o]; missing ones read as zero. */
internal fun metricsFrom(o: org.json.JSONObject) = TranscriptionMetrics(
    audioDurationMs = o.optLong("audioMs"),
    decodeMs = o.optLong("decodeMs"),
    inferenceMs = o.optLong("inferenceMs"),
    modelLoadMs = o.optLong("loadMs"),
    modelPssMb = o.optInt("modelPssMb"),
    modelMemoryDeltaMb = o.optInt("modelDeltaMb"),
    totalMs = o.optLong("totalMs"),
    pssMb = o.optInt("pssMb"),
    peakPssMb = o.optInt("peakPssMb"),
    freeRamMb = o.optInt("freeRamMb"),
)
