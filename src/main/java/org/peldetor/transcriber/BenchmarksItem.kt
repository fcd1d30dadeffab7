/*
 * Renders the benchmark history entry as a lazy-list row, passing the stored benchmark runs and
 * the open callback to BenchmarkEntry.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Benchmark history entry. */
internal class BenchmarksItem(
    private val state: PeldetorUiState,
    private val onOpenBenchmarks: () -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke() {
        BenchmarkEntry(state.benchmarkRuns, onOpenBenchmarks)
    }
}
