/*
 * Renders the batch benchmark start and cancel control as a lazy-list row. It forwards the batch
 * state and both callbacks to BenchmarkBatchControl.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Batch benchmark start/cancel control. */
internal class BenchmarkControlItem(
    private val state: PeldetorUiState,
    private val transcription: TranscribeUi?,
    private val recording: RecordingUi?,
    private val onBenchmarkFile: () -> Unit,
    private val onCancelBenchmark: () -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke() {
        // Start is allowed only when at least one benchmark model is counted, no batch is running,
        // and both transcription and recording are null.
        BenchmarkBatchControl(
            batch = state.benchmarkBatch,
            canStart = state.benchmarkModelCount > 0 &&
                !state.benchmarkBatch.running &&
                transcription == null &&
                recording == null,
            onStart = onBenchmarkFile,
            onCancel = onCancelBenchmark,
        )
    }
}
