/*
 * Shows a play/pause button, an elapsed-time label and a seek slider for audio at a content URI,
 * limited to a span that is either the whole clip or the given bounds. A PreviewPlayback
 * remembered per URI holds the playing, seeking, failed, duration and position state. One effect
 * loads it from a file descriptor on the IO dispatcher, another ticks it every 75 ms while it
 * plays, and a disposable effect pauses it when the lifecycle pauses and closes it on disposal.
 * While playback is stopped, the position is reported through onStillPosition, or null until
 * duration is positive.
 */
package org.peldetor.transcriber

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * A negative duration becomes 0, start is clamped into 0..end and end into start..end, so the span
 * is never inverted; duration 5000 with bounds (4000, 1000) gives 4000..4000.
 */
internal fun previewSpan(duration: Int, bounds: Pair<Long, Long>, useBounds: Boolean): PreviewSpan {
    val end = duration.coerceAtLeast(0)
    if (!useBounds) return PreviewSpan(0, end)
    val start = bounds.first.coerceIn(0, end.toLong()).toInt()
    return PreviewSpan(start, bounds.second.coerceIn(start.toLong(), end.toLong()).toInt())
}

@Composable
fun FileAudioPreview(
    uri: Uri,
    bounds: Pair<Long, Long>,
    selection: Boolean,
    onStillPosition: (Long?) -> Unit,
) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keying on uri gives each URI its own player, and the disposable effect keyed on player
    // closes the previous one.
    val player = remember(uri) { PreviewPlayback() }
    val span = previewSpan(player.duration, bounds, selection)
    // Slider position while the user drags it; null otherwise.
    var dragged by remember(uri, span) { mutableStateOf<Int?>(null) }
    DisposableEffect(player, lifecycle) {
        val pauseOnBackground = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) player.pause()
        }
        lifecycle.addObserver(pauseOnBackground)
        // The observer is removed before close, so a late ON_PAUSE cannot reach a closed player.
        onDispose {
            lifecycle.removeObserver(pauseOnBackground)
            player.close()
        }
    }
    LaunchedEffect(player) {
        // Only content URIs are opened; any other scheme is marked unavailable without touching
        // the player.
        if (uri.scheme != "content") {
            player.unavailable()
            return@LaunchedEffect
        }
        val media = player.open()
        if (media == null) {
            player.unavailable()
            return@LaunchedEffect
        }
        // Source setup runs off the main thread; a null descriptor or any thrown exception yields
        // false, and use closes the descriptor after setSource returns.
        val loaded = withContext(Dispatchers.IO) {
            runCatching {
                context.contentResolver.openAssetFileDescriptor(uri, "r")?.use {
                    player.setSource(media, it.fileDescriptor, it.startOffset, it.declaredLength)
                } ?: false
            }.getOrDefault(false)
        }
        if (loaded) player.prepare(media) else player.unavailable()
    }
    // Keying on playing and seeking restarts the loop when either changes, so ticking stops during
    // a seek and resumes after it.
    LaunchedEffect(player, span, player.playing, player.seeking) {
        while (player.playing && !player.seeking) {
            player.tick(span)
            delay(75)
        }
    }
    val still = if (player.duration > 0 && !player.playing) span.clamp(dragged ?: player.position).toLong() else null
    val playing = player.playing
    // Report the position whenever playback is stopped.
    LaunchedEffect(player, still, playing) {
        // Playback state is read again when the effect runs, so no position is reported once
        // playback has started.
        if (!player.playing) onStillPosition(still)
    }
    val seekLabel = stringResource(R.string.preview_seek)
    Column {
        if (player.failed) {
            Text(
                stringResource(R.string.preview_unavailable),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        } else if (player.duration > 0 && span.end > span.start) {
            // The slider and label follow the drag value while a drag is active, so the player's
            // own position does not pull the thumb back.
            val value = span.clamp(dragged ?: player.position)
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TactileTextButton(
                    {
                        if (player.playing) {
                            player.pause()
                        } else {
                            // The player is told whether the lifecycle is at least RESUMED when
                            // play is pressed.
                            player.play(span, lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
                        }
                    },
                    Modifier.testTag("peldetor/preview/toggle"),
                    enabled = dragged == null && !player.seeking,
                ) { Text(stringResource(if (player.playing) R.string.preview_pause else R.string.preview_play)) }
                Text(previewTime(value), style = MaterialTheme.typography.bodySmall)
            }
            Slider(
                value.toFloat(),
                {
                    // Only the first change of a drag pauses; the seek is issued once, from
                    // onValueChangeFinished.
                    if (dragged == null) player.pause()
                    dragged = span.clamp(it.toInt())
                },
                Modifier
                    .fillMaxWidth()
                    .testTag("peldetor/preview/seek")
                    .semantics { contentDescription = seekLabel },
                enabled = !player.seeking,
                valueRange = span.start.toFloat()..span.end.toFloat(),
                onValueChangeFinished = {
                    dragged?.let { player.seek(it) }
                    dragged = null
                },
            )
        }
    }
}

private fun previewTime(ms: Int): String {
    // Integer division drops the milliseconds and minutes are not capped: 125_999 gives "2:05",
    // and 3_600_000 gives "60:00".
    val total = ms / 1_000
    return String.format(Locale.ROOT, "%d:%02d", total / 60, total % 60)
}
