package org.peldetor.transcriber

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Process-wide state of the benchmark batch; while it runs, other transcriptions are refused. */
object BenchmarkBatchGate {
    private val _state = MutableStateFlow(BenchmarkBatchState())
    val state: StateFlow<BenchmarkBatchState> = _state

    fun isActive(): Boolean = _state.value.running
}
