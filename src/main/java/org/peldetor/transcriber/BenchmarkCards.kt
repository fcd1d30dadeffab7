/*
 * Benchmark cards: one saved run with its metrics, and the batch start/cancel control.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.text.DateFormat
import java.util.Date
import java.util.Locale

/** One benchmark run; metrics that were not measured (zero) are left out. */
@Composable
fun BenchmarkRunCard(run: BenchmarkRun, modifier: Modifier = Modifier) {
    val cs = MaterialTheme.colorScheme
    val m = run.metrics
    // timestampMs is epoch milliseconds, formatted as a short date and time in the device locale.
    val date = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(run.timestampMs))
    // listOfNotNull keeps only measured metrics: rtf must be non-null, load, PSS, peak and free
    // must be above zero, and the model delta only needs to be non-zero because it can be
    // negative.
    val rows = listOfNotNull(
        m.rtf?.let { stringResource(R.string.benchmark_column_rtf) to String.format(Locale.ROOT, "%.2f", it) },
        m.modelLoadMs.takeIf { it > 0 }?.let { stringResource(R.string.benchmark_column_load) to stringResource(R.string.run_stats_millis, it) },
        m.modelPssMb.takeIf { it > 0 }?.let { stringResource(R.string.benchmark_column_model_pss) to stringResource(R.string.transcribe_stats_mb, it) },
        m.modelMemoryDeltaMb.takeIf { it != 0 }?.let { stringResource(R.string.benchmark_column_model_delta) to stringResource(R.string.transcribe_stats_mb, it) },
        m.peakPssMb.takeIf { it > 0 }?.let { stringResource(R.string.benchmark_column_peak) to stringResource(R.string.transcribe_stats_mb, it) },
        m.freeRamMb.takeIf { it > 0 }?.let { stringResource(R.string.benchmark_column_free) to stringResource(R.string.transcribe_stats_mb, it) },
    )
    // Locale.ROOT in the RTF row above keeps the decimal point fixed, e.g. 0.456 always shows as
    // "0.46".
    Card(modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp)) {
            // Falls back to the file name when no model name was recorded; BenchmarkStore.load
            // turns a blank stored model into null.
            Text(run.modelName ?: run.fileName, fontWeight = FontWeight.SemiBold)
            Text("${run.fileName} · $date", color = cs.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            for ((label, value) in rows) {
                Row(Modifier.fillMaxWidth().padding(top = 4.dp)) {
                    // The label takes the remaining width through weight, so the value sits at the
                    // right edge of the row.
                    Text(label, Modifier.weight(1f), color = cs.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    Text(value, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Medium)
                }
            }
        }
    }
}

/** Starts a benchmark batch over all models, or shows its progress with a cancel button. */
@Composable
fun BenchmarkBatchControl(batch: BenchmarkBatchState, canStart: Boolean, onStart: () -> Unit, onCancel: () -> Unit) {
    Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp, top = 8.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // While a batch runs, the card shows its progress and a cancel button; otherwise it
            // shows only the start button.
            if (batch.running) {
                Column(Modifier.weight(1f)) {
                    Text(stringResource(R.string.benchmark_batch_running), style = MaterialTheme.typography.bodyMedium)
                    // The total > 0 check avoids dividing by zero; e.g. 2 completed of 5 fills the
                    // bar to 0.4, and failed runs count as completed.
                    if (batch.total > 0) {
                        LinearProgressIndicator(
                            progress = { batch.completed.toFloat() / batch.total },
                            modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                        )
                    }
                }
                // Cancelling stops the run in progress, and through BenchmarkBatchGate that ends
                // the whole batch.
                TactileTextButton(onCancel) { Text(stringResource(R.string.action_cancel)) }
            } else {
                // The spacer takes the free width so the start button sits at the end of the row.
                Spacer(Modifier.weight(1f))
                // canStart greys the button out; the caller decides when a batch may start.
                TactileTextButton(onStart, enabled = canStart) { Text(stringResource(R.string.benchmark_all_models)) }
            }
        }
    }
}
