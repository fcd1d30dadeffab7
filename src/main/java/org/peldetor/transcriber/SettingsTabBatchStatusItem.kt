/*
 * Renders a benchmark batch's outcome as a lazy-list item, choosing one of three messages from its
 * counters.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

internal class SettingsTabBatchStatusItem(private val batch: BenchmarkBatchState) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
            StatusBox(
                when {
                    // This case is checked first, so a cancelled batch shows this message even
                    // when some runs failed.
                    batch.cancelled -> stringResource(R.string.benchmark_batch_cancelled, batch.completed, batch.total)
                    // The succeeded count is completed minus failed: completed 5, failed 2, total
                    // 8 gives the arguments 3, 8, 2.
                    batch.failed > 0 ->
                        stringResource(R.string.benchmark_batch_partial,
                            batch.completed - batch.failed, batch.total, batch.failed)
                   else -> stringResource(R.string.benchmark_batch_done, batch.completed, batch.total)
                },
                batch.cancelled || batch.failed > 0,
            )
    }
}
