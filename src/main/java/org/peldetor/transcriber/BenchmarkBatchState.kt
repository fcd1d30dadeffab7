package org.peldetor.transcriber

/** Progress of a benchmark batch; [completed] counts finished runs, failed ones included. */
data class BenchmarkBatchState(
    val running: Boolean = false,
    val cancelled: Boolean = false,
    val completed: Int = 0,
    val failed: Int = 0,
    val total: Int = 0,
)
