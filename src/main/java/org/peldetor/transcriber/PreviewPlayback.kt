/*
 * Plays a span of an audio source through one MediaPlayer and publishes position, duration,
 * playing, seeking and failed as Compose state. Callers open a player, attach a source with
 * setSource, then call prepare; play, pause, seek and tick then drive it against a PreviewSpan.
 * Every listener first checks that its player is still the current one, so callbacks from a closed
 * player are ignored. Most playback failures go through unavailable, which marks the failure and
 * releases the player.
 */
package org.peldetor.transcriber

import android.media.AudioAttributes
import android.media.MediaPlayer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.io.FileDescriptor
import java.io.IOException

internal class PreviewPlayback {
    var position by mutableStateOf(0)
        private set
    var duration by mutableStateOf(0)
        private set
    var playing by mutableStateOf(false)
        private set
    var seeking by mutableStateOf(false)
        private set
    var failed by mutableStateOf(false)
        private set

    @Volatile
    private var player: MediaPlayer? = null
    /**
     * Set when play needs a seek first, so playback starts only after the seek completes; pause
     * clears it to cancel that pending start.
     */
    private var startAfterSeek = false

    fun open(): MediaPlayer? = runCatching {
        MediaPlayer().also { created ->
            player = created
            created.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            )
            created.setOnPreparedListener { active ->
                if (player === active) {
                    duration = runCatching { active.duration }.getOrDefault(0)
                    // A non-positive duration counts as a failure, which also releases the player.
                    if (duration <= 0) unavailable()
                }
            }
            created.setOnErrorListener { active, _, _ ->
                if (player === active) unavailable()
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                true
            }
            created.setOnCompletionListener { active ->
                if (player === active) {
                    playing = false
                    position = duration
                }
            }
            created.setOnSeekCompleteListener { active ->
                if (player === active) {
                    seeking = false
                    if (startAfterSeek) start()
                    startAfterSeek = false
                }
            }
        }
    }.getOrNull()

    @Synchronized
    @Throws(IOException::class)
    fun setSource(media: MediaPlayer, fd: FileDescriptor, offset: Long, length: Long): Boolean {
        // Rejects a player that was closed or replaced after open returned it.
        if (player !== media) return false
        // A negative length means the whole descriptor, which is accepted only when the offset is
        // zero.
        if (length >= 0) {
            media.setDataSource(fd, offset, length)
        } else if (offset == 0L) {
            media.setDataSource(fd)
        } else {
            return false
        }
        return true
    }

    fun prepare(media: MediaPlayer) {
        if (player === media && runCatching { media.prepareAsync() }.isFailure) unavailable()
    }

    fun play(span: PreviewSpan, resumed: Boolean) {
        player ?: return
        if (resumed && !seeking) {
            val from = span.startFrom(position)
            // Example: for span 1000..5000, position 6000 gives 1000, so it seeks there and starts
            // once the seek completes; position 2000 starts in place.
            if (from == position) start() else seek(from, true)
        }
    }

    private fun start() {
        val active = player ?: return
        runCatching { active.start() }.onSuccess { playing = true }.onFailure { unavailable() }
    }

    fun pause() {
        startAfterSeek = false
        val active = player ?: return
        if (playing) {
            playing = false
            runCatching {
                active.pause()
                position = active.currentPosition
            }.onFailure { unavailable() }
        }
    }

    fun seek(to: Int, playAfter: Boolean = false) {
        val active = player ?: return
        // A seek requested while another is in flight is dropped, not queued.
        if (seeking) return
        // Updated at once so the shown position jumps to the target before the seek completes.
        position = to
        startAfterSeek = playAfter
        seeking = true
        runCatching { active.seekTo(to.toLong(), MediaPlayer.SEEK_CLOSEST) }.onFailure { unavailable() }
    }

    fun tick(span: PreviewSpan) {
        val active = player ?: return
        val current = runCatching { active.currentPosition }.getOrNull() ?: return unavailable()
        // Positions up to 100 ms before the span start still count as inside it.
        if (current >= span.end || current < span.start - 100) {
            pause()
            // Past the end snaps to the end; before the start seeks the player back to the start,
            // so the next play starts there.
            if (current >= span.end) position = span.end else seek(span.start)
        } else {
            position = span.clamp(current)
        }
    }

    fun unavailable() {
        failed = true
        duration = 0
        close()
    }

    @Synchronized
    fun close() {
        val active = player
        // Clearing this first makes late callbacks from the released instance fail their identity
        // check.
        player = null
        playing = false
        seeking = false
        startAfterSeek = false
        runCatching { active?.release() }
    }
}
