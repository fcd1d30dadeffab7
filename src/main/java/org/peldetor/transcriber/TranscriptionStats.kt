/*
 * Turns a transcription run's UI state into a one-line status summary and an optional expandable
 * list of run statistics. runStage picks the current phase label, runStats turns the metrics into
 * ordered RunStat rows, and formatRunClock renders elapsed time. While a run is active,
 * TranscriptionStats ticks a clock aligned to whole seconds from startedAtElapsedMs; otherwise it
 * shows metrics.totalMs. With details off, or with no rows to list, only the summary text appears;
 * otherwise a clickable header toggles the detail rows.
 */
package org.peldetor.transcriber

import android.os.SystemClock
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import java.util.Locale

/**
 * Order matters: a stopped run is Complete before anything else, and an endpoint run is Processing
 * whatever its progress. Preparing needs all four signs of no progress at once: audio not
 * prepared, no audio duration, a negative percent and blank text. Any one of them failing moves
 * the run to Transcribing.
 */
internal fun TranscribeUi.runStage(): RunStage = when {
  !running -> RunStage.Complete
  usesEndpoint -> RunStage.Processing
  !audioPrepared && metrics.audioDurationMs <= 0 &&
    percent < 0 && text.isBlank() -> RunStage.Preparing
  else -> RunStage.Transcribing
}

/**
 * Rows keep a fixed order: model name, decode, load, inference, audio, ratio, then the memory
 * figures. Endpoint runs leave out load, inference, ratio and both model memory rows, and a null
 * or blank model name adds nothing.
 */
internal fun TranscriptionMetrics.runStats(
  modelName: String?,
  usesEndpoint: Boolean,
): List<RunStat> = buildList {
  modelName?.takeIf { it.isNotBlank() }?.let {
    add(RunStat.Name(R.string.run_stats_model, it))
  }
  addDuration(R.string.run_stats_decode, decodeMs)
  if (!usesEndpoint) {
    addDuration(R.string.run_stats_load, modelLoadMs)
    addDuration(R.string.run_stats_inference, inferenceMs)
  }
  addDuration(R.string.run_stats_audio, audioDurationMs)
  if (!usesEndpoint) {
    // The ratio is kept only when it is non-null, finite and above zero, so NaN, infinity or zero
    // never reach the display.
    rtf?.takeIf { it.isFinite() && it > 0 }?.let {
      add(RunStat.Ratio(R.string.run_stats_ratio, it))
    }
  }
  addMemory(R.string.run_stats_memory, pssMb)
  addMemory(R.string.run_stats_peak, peakPssMb)
  addMemory(R.string.run_stats_free, freeRamMb)
  if (!usesEndpoint) {
    addMemory(R.string.run_stats_model_memory, modelPssMb)
    addMemory(R.string.run_stats_model_delta, modelMemoryDeltaMb)
  }
}

/**
 * Values of zero or less count as unmeasured and add no row; addMemory below applies the same rule
 * to megabytes.
 */
private fun MutableList<RunStat>.addDuration(label: Int, ms: Long) {
  if (ms > 0) add(RunStat.Duration(label, ms))
}

private fun MutableList<RunStat>.addMemory(label: Int, mb: Int) {
  if (mb > 0) add(RunStat.Memory(label, mb))
}

/**
 * Negative input clamps to zero and leftover milliseconds are dropped. Under an hour it prints
 * minutes and seconds, so 125_400 ms becomes 125 s and then "02:05". From an hour up it adds an
 * hours field, so 3_725_000 ms becomes "1:02:05".
 */
internal fun formatRunClock(ms: Long, locale: Locale): String {
  val seconds = ms.coerceAtLeast(0L) / 1_000L
  return if (seconds < 3_600L) {
    String.format(locale, "%02d:%02d", seconds / 60L, seconds % 60L)
  } else {
    String.format(locale, "%d:%02d:%02d", seconds / 3_600L, seconds / 60L % 60L, seconds % 60L)
  }
}

@Composable
fun TranscriptionStats(t: TranscribeUi, showDetails: Boolean) {
  val scheme = MaterialTheme.colorScheme
  val type = MaterialTheme.typography
  val startedAt = t.startedAtElapsedMs
  val locale = LocalConfiguration.current.locales[0] ?: Locale.getDefault()
  // Keyed on startedAt, so a new run starts from a fresh reading instead of the previous run's
  // clock.
  var clockNow by remember(startedAt) { mutableLongStateOf(SystemClock.elapsedRealtime()) }

  // The ticker restarts whenever the start time or the running flag changes. It ends at once when
  // there is no start time or the run is not running.
  LaunchedEffect(startedAt, t.running) {
    if (startedAt == null || !t.running) return@LaunchedEffect
    while (true) {
      clockNow = SystemClock.elapsedRealtime()
      // Wake up on the next whole second of elapsed time.
      val untilNextSecond = 1_000L - (clockNow - startedAt).coerceAtLeast(0L) % 1_000L
      // The wait is measured from the fresh reading. For example, 2_300 ms elapsed gives 1_000 -
      // 300 = 700 ms, so the next tick lands at 3_000 ms.
      delay(untilNextSecond)
    }
  }

  // A live run shows the time since its start, while a finished run shows the recorded totalMs.
  // That way the figure settles on the stored total once running turns false.
  val elapsedMs = when {
    t.running && startedAt != null -> (clockNow - startedAt).coerceAtLeast(0L)
    else -> t.metrics.totalMs
  }
  val stage = stringResource(t.runStage().label)
  // The clock is appended only when a run has a start time or a positive elapsed value; otherwise
  // the stage label stands alone.
  val summary = if (startedAt != null || elapsedMs > 0L) {
    stringResource(R.string.run_stats_elapsed, stage, formatRunClock(elapsedMs, locale))
  } else {
    stage
  }

  if (!showDetails) {
    Text(
      text = summary,
      color = scheme.onSurfaceVariant,
      style = type.bodySmall,
    )
    return
  }

  // The rows are rebuilt only when the metrics, the model name or the endpoint flag change.
  val stats = remember(t.metrics, t.modelName, t.usesEndpoint) {
    t.metrics.runStats(t.modelName, t.usesEndpoint)
  }
  // The expanded flag survives configuration changes and falls back to collapsed for a new start
  // time, file or batch index.
  var expanded by rememberSaveable(startedAt, t.fileName, t.batchIndex) { mutableStateOf(false) }

  // No disclosure is drawn when there are no rows to reveal.
  if (stats.isEmpty()) {
    Text(
      text = summary,
      color = scheme.onSurfaceVariant,
      style = type.bodySmall,
    )
    return
  }

  val disclosureShape = RoundedCornerShape(12.dp)
  val disclosureDescription = stringResource(
    if (expanded) R.string.run_stats_collapse else R.string.run_stats_expand,
  )

  Surface(
    modifier = Modifier.fillMaxWidth(),
    shape = disclosureShape,
    color = scheme.surfaceContainer,
  ) {
    Column {
      // The whole header row is the toggle. The clip keeps the click ripple inside the rounded
      // shape, the 48 dp minimum height sets the touch target, and the click label states the
      // action, expand or collapse.
      Row(
        modifier = Modifier
          .fillMaxWidth()
          .clip(disclosureShape)
          .clickable(
            role = Role.Button,
            onClickLabel = disclosureDescription,
          ) { expanded = !expanded }
          .heightIn(min = 48.dp)
          .padding(horizontal = 12.dp, vertical = 8.dp)
          .testTag("peldetor/transcription/stats"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
      ) {
        Column(modifier = Modifier.weight(1f)) {
          Text(
            text = stringResource(R.string.run_stats_title),
            style = type.labelLarge,
          )
          Text(
            text = summary,
            color = scheme.onSurfaceVariant,
            style = type.bodySmall,
          )
        }
        // No content description is set because the row's click label already announces the
        // action.
        Icon(
          painter = painterResource(
            if (expanded) R.drawable.ic_chevron_up else R.drawable.ic_chevron_down,
          ),
          contentDescription = null,
          modifier = Modifier.size(16.dp),
        )
      }

      if (expanded) {
        Column(
          modifier = Modifier
            .fillMaxWidth()
            .padding(start = 12.dp, end = 12.dp, bottom = 10.dp)
            .testTag("peldetor/transcription/stats/details"),
          verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
          stats.forEach { stat ->
            val value = when (stat) {
              is RunStat.Name -> stat.name
              is RunStat.Duration -> {
                // Durations under a second are shown in milliseconds, since formatRunClock would
                // truncate them to "00:00".
                if (stat.ms < 1_000L) {
                  stringResource(R.string.run_stats_millis, stat.ms)
                } else {
                  formatRunClock(stat.ms, locale)
                }
              }
              is RunStat.Memory -> memoryText(stat.mb)
              is RunStat.Ratio -> stringResource(
                R.string.run_stats_multiplier,
                stat.ratio,
              )
            }
            Row(
              modifier = Modifier.fillMaxWidth(),
              horizontalArrangement = Arrangement.spacedBy(12.dp),
              verticalAlignment = Alignment.Top,
            ) {
              // Label and value each take half the row width, with the value right-aligned.
              Text(
                text = stringResource(stat.label),
                modifier = Modifier.weight(1f),
                color = scheme.onSurfaceVariant,
                style = type.bodySmall,
              )
              Text(
                text = value,
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.End,
                fontWeight = FontWeight.SemiBold,
                style = type.bodySmall,
              )
            }
          }
        }
      }
    }
  }
}

/** Memory figure in MB, or in GB from 1024 MB up. */
@Composable
private fun memoryText(mb: Int): String =
  if (mb < 1024) stringResource(R.string.transcribe_stats_mb, mb) else stringResource(R.string.transcribe_stats_gb, mb / 1024f)
