/*
 * Renders one lazy-list row that sums up a batch benchmark run. It picks a status string from the
 * batch state and passes it to StatusBox, which shows it as a warning when the batch was cancelled
 * or any run failed.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/** Completed, partial or cancelled batch benchmark status. */
internal class BenchmarkBatchStatusItem(private val batch: BenchmarkBatchState) {
    @Composable
    fun LazyItemScope.invoke() {
        val text =
            when {
                // Cancellation is checked first, so a cancelled batch with failures still shows
                // the cancelled text.
                batch.cancelled ->
                    stringResource(R.string.benchmark_batch_cancelled, batch.completed, batch.total)
                // The partial text reports completed minus failed as successes: completed 5 and
                // failed 2 of total 8 gives 3, 8 and 2.
                batch.failed > 0 ->
                    stringResource(
                        R.string.benchmark_batch_partial,
                        batch.completed - batch.failed,
                        batch.total,
                        batch.failed,
                    )
                else ->
                    stringResource(R.string.benchmark_batch_done, batch.completed, batch.total)
            }
        StatusBox(text, warning = batch.cancelled || batch.failed > 0)
    }
}
