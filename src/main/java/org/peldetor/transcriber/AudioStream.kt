package org.peldetor.transcriber

import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread
import kotlin.math.floor
import kotlin.math.sqrt
import org.obtetra.api.ITranscriptionCallback
import org.obtetra.api.StreamRequest

/**
 * Live transcription of 16-bit little-endian PCM written in the [request]'s format (16 kHz mono by
 * default). A worker thread converts it to 16 kHz mono floats and hands [transcriber] a chunk at
 * each pause after sound, or every 20 s. After each chunk the whole text so far goes to
 * onTranscriptionProgress; the end of the stream brings onTranscriptionResult, or an error.
 */
class AudioStream(
    private val request: StreamRequest?,
    private val callback: ITranscriptionCallback,
    private val transcriber: SegmentTranscriber,
) {
    /** Also send each chunk as a timed segment. */
    @Volatile var reportTimestamps = false

    private val queue = LinkedBlockingQueue<ByteArray>()
    private val token = CancellationToken()
    private val rate = request?.sampleRate?.takeIf { it > 0 } ?: RATE
    private val channels = request?.channels?.takeIf { it > 0 } ?: 1
    private var buf = FloatArray(MAX_CHUNK)
    private var count = 0
    private var consumed = 0L
    private var quiet = 0
    private var voiced = false
    private var phase = 0.0
    private var last = 0f
    private var language = request?.languageHint.orEmpty()
    private val text = StringBuilder()

    /** Starts the worker; [onDone] runs when it ends, however it ends. */
    fun start(onDone: () -> Unit = {}) {
        thread(name = "audio-stream") {
            try { work() } finally { onDone() }
        }
    }

    fun write(pcm: ByteArray?) {
        if (pcm != null && pcm.isNotEmpty()) queue.put(pcm)
    }

    /** No more audio: the rest is recognized and the result sent. */
    fun endOfStream() {
        queue.put(END)
    }

    fun close() = endOfStream()

    /** Drops the stream; the client gets a cancelled error. */
    fun cancel() {
        token.cancel()
        queue.put(END)
    }

    private fun work() {
        try {
            while (true) {
                val bytes = queue.take()
                if (bytes === END || token.isCancelled) break
                append(bytes)
                while (count >= MAX_CHUNK) recognize(MAX_CHUNK)
                if (voiced && quiet >= PAUSE) recognize(count)
            }
            if (token.isCancelled) throw CancelledException()
            if (count > 0) recognize(count)
            callback.onTranscriptionResult(text.toString())
        } catch (_: CancelledException) {
            runCatching { callback.onTranscriptionError(transcriptionError(4)) }
        } catch (e: ModelNotAvailableException) {
            runCatching { callback.onTranscriptionError(transcriptionError(0, e.message)) }
        } catch (e: Exception) {
            runCatching { callback.onTranscriptionError(transcriptionError(3, e.message)) }
        }
    }

    // Mixes the channels down and resamples linearly to 16 kHz, carrying the phase across writes.
    private fun append(bytes: ByteArray) {
        val frames = bytes.size / (2 * channels)
        if (frames == 0) return
        val mono = FloatArray(frames) { f ->
            var sum = 0f
            for (c in 0 until channels) {
                val i = (f * channels + c) * 2
                sum += ((bytes[i].toInt() and 0xff) or (bytes[i + 1].toInt() shl 8)).toShort() / 32768f
            }
            sum / channels
        }
        val out = if (rate == RATE) mono else {
            val step = rate.toDouble() / RATE
            val resampled = ArrayList<Float>()
            while (phase < frames - 1) {
                val i = floor(phase).toInt()
                val a = if (i < 0) last else mono[i]
                resampled += a + (mono[i + 1] - a) * (phase - i).toFloat()
                phase += step
            }
            phase -= frames
            last = mono[frames - 1]
            resampled.toFloatArray()
        }
        if (count + out.size > buf.size) buf = buf.copyOf(maxOf(buf.size * 2, count + out.size))
        out.copyInto(buf, count)
        count += out.size
        val rms = if (out.isEmpty()) 0.0 else sqrt(out.sumOf { it.toDouble() * it } / out.size)
        if (rms < SILENCE) quiet += out.size else { quiet = 0; voiced = true }
    }

    private fun recognize(samples: Int) {
        val segment = transcriber.transcribe(pcmBuffer(buf.copyOf(samples)), samples, language, text.takeLast(200).toString().ifEmpty { null }, token)
        val startMs = consumed * 1000 / RATE
        consumed += samples
        buf.copyInto(buf, 0, samples, count)
        count -= samples
        quiet = 0
        voiced = false
        if (segment == null) return
        if (language.isEmpty()) language = segment.language
        val chunk = segment.text.trim()
        if (chunk.isEmpty()) return
        if (text.isNotEmpty()) text.append(' ')
        text.append(chunk)
        if (reportTimestamps) runCatching { callback.onTranscriptionSegment(startMs, consumed * 1000 / RATE, chunk) }
        runCatching { callback.onTranscriptionProgress(text.toString()) }
    }

    private companion object {
        const val RATE = 16000
        const val MAX_CHUNK = 20 * RATE
        const val PAUSE = RATE * 6 / 10
        const val SILENCE = 0.01
        val END = ByteArray(0)
    }
}
