package org.peldetor.transcriber

/** One recorded transcription: when it finished, the model, the file and its metrics. */
data class BenchmarkRun(
    val timestampMs: Long,
    val modelName: String?,
    val fileName: String,
    val metrics: TranscriptionMetrics,
)
