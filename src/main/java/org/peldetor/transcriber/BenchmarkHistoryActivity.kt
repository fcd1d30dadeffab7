/*
 * Shows a scrollable list of past benchmark runs, with buttons to export or clear it and two
 * dialogs: a clear confirmation and an explanation of the metrics. BenchmarkHistoryScreen holds
 * two saved flags that decide whether each dialog is shown. The caller supplies the run list and
 * the export, clear and fullscreen actions. The metrics dialog builds one label and description
 * row per metric through BenchmarkMetricInfoRow.
 */
package org.peldetor.transcriber

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds no copy of the runs. The list passed in decides between the empty message and the cards,
 * and it also enables the export and clear buttons.
 */
@Composable
fun BenchmarkHistoryScreen(
    list: List<BenchmarkRun>,
    onExport: () -> Unit,
    onClear: () -> Boolean,
    onFullscreen: () -> Unit
) {
    val cs = MaterialTheme.colorScheme
    // rememberSaveable keeps each dialog open or closed across configuration changes such as
    // rotation, which plain remember would reset.
    var showMetricsInfo by rememberSaveable { mutableStateOf(false) }
    var showClearConfirmation by rememberSaveable { mutableStateOf(false) }
    // Modifier order matters here. systemBarsPadding comes before verticalScroll so the content
    // stays clear of the system bars. The horizontal padding comes after the scroll, so it sits
    // inside the scrolled content. Every card is composed at once, because this is a plain Column
    // and not a lazy list.
    Column(Modifier.fillMaxSize().background(cs.background).systemBarsPadding().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets the title take all the spare width, which pushes the two icon
            // buttons to the end of the row.
            Text(
                stringResource(R.string.benchmark_history),
                Modifier.weight(1f),
                color = cs.onBackground,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )
            TactileIconButton(onClick = { showMetricsInfo = true }) { Icon(painterResource(R.drawable.ic_info), stringResource(R.string.benchmark_info), tint = cs.primary) }
            // The fullscreen callback is passed straight through, so this screen keeps no state of
            // its own about fullscreen mode.
            TactileIconButton(onFullscreen) { Icon(painterResource(R.drawable.ic_fullscreen_exit), stringResource(R.string.benchmark_dialog), tint=cs.primary) }
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.End),
            verticalAlignment = Alignment.Top
        ) {
            // Export and clear are both disabled while the list is empty, so neither callback can
            // run when there is no history.
            TactileTextButton(
                onClick = onExport,
                enabled = list.isNotEmpty()
            ) { Text(stringResource(R.string.benchmark_export)) }
            TactileTextButton(onClick = { showClearConfirmation = true }, enabled = list.isNotEmpty()) {
                Text(stringResource(R.string.benchmark_clear_history), color = cs.error)
            }
        }
        // An empty list shows only the placeholder text. Otherwise there is one card per run, in
        // the order the list gives, each with a 10dp gap below it.
        if (list.isEmpty())
            Text(
                stringResource(R.string.benchmark_history_empty),
                Modifier.padding(top = 20.dp),
                color = cs.onSurfaceVariant,
                fontSize = 14.sp
            )
        else for (run in list)
            BenchmarkRunCard(run, Modifier.padding(bottom=10.dp))
    }

    if (showClearConfirmation) {
        // Tapping outside the dialog or pressing back only closes the dialog and never calls
        // onClear.
        AlertDialog(
            onDismissRequest = { showClearConfirmation = false },
            confirmButton = {
                TactileTextButton(
                    onClick = {
                        // The dialog stays open if clearing did not succeed
                        if (onClear()) showClearConfirmation = false
                    }
                ) {
                    Text(
                        text = stringResource(R.string.benchmark_clear_history),
                        color = cs.error
                    )
                }
            },
            dismissButton = {
                TactileTextButton(onClick = { showClearConfirmation = false }) {
                    Text(stringResource(android.R.string.cancel))
                }
            },
            title = { Text(stringResource(R.string.benchmark_clear_history)) },
            text = { Text(stringResource(R.string.benchmark_clear_history_confirm)) }
        )
    }

    if (showMetricsInfo) {
        // The trailing lambda is onDismiss. It resets the flag so the dialog disappears on the
        // next recomposition.
        BenchmarkMetricsInfoDialog {
            showMetricsInfo = false
        }
    }
}

/**
 * The OK button and a dismissal outside the dialog both call the same onDismiss, so they behave
 * the same way.
 */
@Composable
private fun BenchmarkMetricsInfoDialog(onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TactileTextButton(onClick = onDismiss) {
                Text(stringResource(android.R.string.ok))
            }
        },
        title = { Text(stringResource(R.string.benchmark_metrics_info)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Six fixed rows appear in this order whatever runs exist, because each one pairs
                // a metric name with its explanation text.
                BenchmarkMetricInfoRow(stringResource(R.string.benchmark_total), stringResource(R.string.benchmark_total_info))
                BenchmarkMetricInfoRow(stringResource(R.string.benchmark_best), stringResource(R.string.benchmark_best_info))
                BenchmarkMetricInfoRow(stringResource(R.string.benchmark_worst), stringResource(R.string.benchmark_worst_info))
                BenchmarkMetricInfoRow(stringResource(R.string.benchmark_avg), stringResource(R.string.benchmark_avg_info))
                BenchmarkMetricInfoRow(stringResource(R.string.benchmark_execution_variance), stringResource(R.string.benchmark_execution_variance_info))
                BenchmarkMetricInfoRow(stringResource(R.string.benchmark_overall_avg), stringResource(R.string.benchmark_overall_avg_info))
            }
        }
    )
}

@Composable
private fun BenchmarkMetricInfoRow(label: String, description: String) {
    val cs = MaterialTheme.colorScheme
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 5.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The fixed 108dp label width lines up every description in one column. A label longer
        // than this width wraps inside it.
        Text(
            text = label,
            modifier = Modifier.width(108.dp),
            color = cs.primary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
        // The description takes the rest of the row's width. Its 17sp line height spaces out the
        // wrapped lines of the 12sp text.
        Text(
            text = description,
            color = cs.onSurfaceVariant,
            fontSize = 12.sp,
            lineHeight = 17.sp
        )
    }
}

/** [BenchmarkHistoryScreen] over [BenchmarkStore]; export shares the runs as JSON text. */
@Composable
private fun StoredBenchmarkHistory(onFullscreen: () -> Unit) {
    val context = LocalContext.current
    var runs by remember { mutableStateOf(BenchmarkStore.load(context)) }
    BenchmarkHistoryScreen(
        list = runs,
        onExport = {
            val send = Intent(Intent.ACTION_SEND).setType("application/json")
                .putExtra(Intent.EXTRA_TEXT, BenchmarkStore.export(context))
            context.startActivity(Intent.createChooser(send, null))
        },
        onClear = { BenchmarkStore.clear(context).also { runs = BenchmarkStore.load(context) } },
        onFullscreen = onFullscreen,
    )
}

/** The benchmark history as a dialog; its fullscreen icon opens [BenchmarkHistoryActivity]. */
@Composable
fun BenchmarkHistoryDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    AlertDialog(
        onDismissRequest = onDismiss,
        text = { StoredBenchmarkHistory(onDismiss) },
        confirmButton = {
            Row {
                TactileIconButton(onClick = { onDismiss(); context.startActivity(Intent(context, BenchmarkHistoryActivity::class.java)) }) {
                    BenchmarkHistoryFullscreenIcon(MaterialTheme.colorScheme)()
                }
                TactileTextButton(onClick = onDismiss) { Text(stringResource(R.string.action_close)) }
            }
        },
    )
}

/** The benchmark history in full screen; leaving full screen closes it. */
class BenchmarkHistoryActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { PeldetorTheme { StoredBenchmarkHistory(::finish) } }
    }
}
