package org.peldetor.transcriber

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import kotlin.concurrent.thread
import kotlin.math.sqrt

/**
 * Captures 16 kHz mono 16-bit audio from the microphone into [stream] on its own thread. Each read
 * reports a 0..1 level; a failed read calls [onError]. [done] runs once capture has ended.
 */
class MicrophoneStream(
    private val stream: AudioStream,
    private val onLevel: (Float) -> Unit,
    private val onError: () -> Unit,
    private val done: () -> Unit,
) {
    @Volatile private var running = false

    /** False when the microphone could not be opened. */
    fun start(): Boolean {
        val size = maxOf(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), RATE / 5 * 2)
        val r = try {
            AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size)
        } catch (_: Exception) {
            return false
        }
        if (r.state != AudioRecord.STATE_INITIALIZED) {
            r.release()
            return false
        }
        try {
            r.startRecording()
        } catch (_: Exception) {
            r.release()
            return false
        }
        running = true
        thread(name = "microphone") {
            // 100 ms reads.
            val bytes = ByteArray(RATE / 10 * 2)
            try {
                while (running) {
                    val n = r.read(bytes, 0, bytes.size)
                    if (n < 0) {
                        if (running) onError()
                        break
                    }
                    if (n == 0) continue
                    val chunk = bytes.copyOf(n - n % 2)
                    var sum = 0.0
                    for (i in chunk.indices step 2) {
                        val s = ((chunk[i].toInt() and 0xff) or (chunk[i + 1].toInt() shl 8)).toShort() / 32768.0
                        sum += s * s
                    }
                    onLevel((sqrt(sum / (chunk.size / 2).coerceAtLeast(1)) * 4).toFloat().coerceIn(0f, 1f))
                    stream.write(chunk)
                }
            } finally {
                running = false
                runCatching { r.stop() }
                r.release()
                done()
            }
        }
        return true
    }

    /** Ends capture; safe to call more than once. */
    fun stop() {
        running = false
    }

    private companion object {
        const val RATE = 16000
    }
}
