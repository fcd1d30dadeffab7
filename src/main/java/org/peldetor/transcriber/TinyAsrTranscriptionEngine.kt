/*
 * Turns audio into timestamped transcript segments with a native speech model that is loaded once
 * and shared. File transcription decodes to 16 kHz mono float PCM and splits long audio at quiet
 * points near 90-second marks. Each window goes through one native recognition session, whose JSON
 * word batches become segments. Every use of the native model handle happens while holding `lock`,
 * so loading, recognition and release never overlap. Progress, partial text and timing and memory
 * metrics are reported through callbacks while work runs.
 */
package org.peldetor.transcriber

import android.content.Context
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToLong
import org.json.JSONArray
import org.json.JSONException
import org.obtetra.api.ITranscriptionCallback
import org.obtetra.api.StreamRequest
import org.obtetra.api.TranscriberCapabilities
import org.obtetra.api.TranscriptionRequest

class TinyAsrTranscriptionEngine(private val app: Context) : TranscriptionEngine {
    private val lock = Any()
    private var model = 0L

    /**
     * Reports every outcome through the callback rather than by throwing. Each exception type maps
     * to its own numeric code in `transcriptionError`, with cancellation sent as code 4. Segments
     * are trimmed to the requested range before they are emitted and turned into plain text.
     */
    override fun transcribe(audio: ParcelFileDescriptor, request: TranscriptionRequest?, callback: ITranscriptionCallback, cancellation: CancellationToken) {
        try {
            val range = request.rangeOrNull()
            val segments = transcribeToSegments(audio, request?.languageHint, cancellation, onPartial = { runCatching { callback.onTranscriptionProgress(it) } }, range = range).filterOverlapping(range)
            callback.emitSegments(segments)
            callback.onTranscriptionResult(segments.format(TranscriptFormat.TXT))
        } catch (_: CancelledException) { callback.onTranscriptionError(transcriptionError(4)) }
        catch (e: ModelNotAvailableException) { callback.onTranscriptionError(transcriptionError(0, e.message)) }
        catch (e: DecodeException) { callback.onTranscriptionError(transcriptionError(1, e.message)) }
        catch (e: Exception) { callback.onTranscriptionError(transcriptionError(3, e.message)) }
    }

    /**
     * Each streamed chunk is recognized under `lock` with a zero time offset and no progress or
     * partial callbacks. Words are joined with single spaces, ignoring the native "join" flags,
     * and dictionary replacements are applied before the detected language is returned.
     */
    override fun openStream(request: StreamRequest?, callback: ITranscriptionCallback): AudioStream = AudioStream(request, callback) { samples, count, language, prompt, token ->
        val (words, detected) = synchronized(lock) {
            recognize(requireModel(token), samples, count, language, token, 0, {}, {})
        }
        TranscribedSegment(Dictionary.applyReplacements(app, words.joinToString(" ") { it.text }), detected)
    }

    override fun transcribeToSegments(
        audio: ParcelFileDescriptor,
        languageHint: String?,
        cancellation: CancellationToken,
        onProgress: (Int) -> Unit,
        onPartial: (String) -> Unit,
        onMetrics: (TranscriptionMetrics) -> Unit,
        range: AudioRange?,
        denoise: Boolean,
    ): List<TranscriptSegment> = try {
        checkCancellation(cancellation)
        val started = SystemClock.elapsedRealtime()
        // `use` releases the decoded PCM on every exit path, including cancellation inside the
        // loop.
        AudioDecoder.decodeToPcm16kMono(audio, cancellation, app.cacheDir, range).use { pcm ->
            if (pcm.sampleCount == 0) throw DecodeException("No audio decoded")
            if (denoise) denoiseDecodedAudio(app, pcm, cancellation)
            // Converts samples to milliseconds at 16 kHz; for example, 48,000 samples gives 3,000
            // ms.
            val duration = pcm.sampleCount * 1000L / RATE
            val decodeMs = SystemClock.elapsedRealtime() - started
            // Word timestamps are shifted by the range start so they stay relative to the whole
            // file, not the decoded slice.
            val offset = range?.startMs?.coerceAtLeast(0L) ?: 0L
            val result = mutableListOf<TranscriptSegment>()
            val textBuilder = StringBuilder()
            var lastUpdatePercent = 0
            onMetrics(TranscriptionMetrics(
                audioDurationMs = duration,
                decodeMs = decodeMs,
                recognitionInProgress = false,
            ))
            synchronized(lock) {
                checkCancellation(cancellation)
                // The memory baseline is taken only when this call is about to load the model.
                // Later calls report no load time and no allocation delta.
                val loadingModel = model == 0L; val modelMemoryBaselineMb = if (loadingModel) processMemory(app).pssMb else 0
                val initStarted = SystemClock.elapsedRealtime(); val handle = requireModel(cancellation); val initTimeMs = if (loadingModel) SystemClock.elapsedRealtime() - initStarted else 0L
                val modelMemoryDoneMb = processMemory(app).pssMb; val inferenceStarted = SystemClock.elapsedRealtime()
                onMetrics(metricsFor(duration, decodeMs, inferenceStarted, initTimeMs, modelMemoryDoneMb, loadingModel, modelMemoryBaselineMb, true))
                try {
                    var offsetSamples = 0
                    while (offsetSamples < pcm.sampleCount) {
                        checkCancellation(cancellation); val windowEnd = endOfWindow(pcm.samples, offsetSamples, pcm.sampleCount)
                        // Positions and limits are in bytes because the buffer holds 4-byte
                        // floats. `duplicate` leaves the shared buffer's position untouched, and
                        // `slice` gives the native code a view that starts at zero.
                        val segmentBuffer = pcm.samples.duplicate().apply { position(offsetSamples * Float.SIZE_BYTES); limit(windowEnd * Float.SIZE_BYTES) }.slice()
                        val windowOffsetMs = offset + offsetSamples * 1000L / RATE; val segmentSamples = windowEnd - offsetSamples
                        // Overall percent is the window's start plus its fractional progress, over
                        // the total. For example, window start 0, length 1,440,000, total
                        // 2,880,000 and progress 0.5 give 25. Setting `lastUpdatePercent` to
                        // percent+1 allows at most one report per percent, and the value is capped
                        // at 99 so only completion reports 100.
                        val (words, _) = recognize(handle, segmentBuffer, segmentSamples, languageHint, cancellation, windowOffsetMs, { segmentProgress -> val percent = ((offsetSamples + segmentSamples * segmentProgress).toDouble() * 100 / pcm.sampleCount).toInt().coerceIn(0, 99); if (percent >= lastUpdatePercent) { onProgress(percent); onMetrics(metricsFor(duration, decodeMs, inferenceStarted, initTimeMs, modelMemoryDoneMb, loadingModel, modelMemoryBaselineMb, true)); lastUpdatePercent = percent + 1 } }) { segment ->
                            if (textBuilder.isNotEmpty()) textBuilder.append(' ')
                            textBuilder.append(segment.text)
                            onPartial(textBuilder.toString())
                        }
                        result += words
                        offsetSamples = windowEnd
                    }
                    onProgress(100)
                } finally {
                    // A final metrics report with recognition marked inactive is sent even if
                    // recognition throws or is cancelled.
                    onMetrics(metricsFor(duration, decodeMs, inferenceStarted, initTimeMs, modelMemoryDoneMb, loadingModel, modelMemoryBaselineMb, false))
                }
            }
            // Runs after `lock` is released, so dictionary replacement does not hold up other
            // users of the model.
            result.finishSegments { Dictionary.applyReplacements(app, it) }
        }
    } finally {
        // The descriptor is closed whether the work succeeds or fails, and any error from closing
        // is discarded.
        runCatching { audio.close() }
    }

    /**
     * The memory delta is reported only when this call loaded the model, and it is clamped so it
     * never goes below zero.
     */
    private fun metricsFor(durationMs: Long, decodeMs: Long, startedRealtime: Long, modelInitMs: Long, memoryMb: Int, allocated: Boolean, memoryBaselineMb: Int, active: Boolean) = TranscriptionMetrics(durationMs, decodeMs, SystemClock.elapsedRealtime() - startedRealtime, modelInitMs, memoryMb, if (allocated) (memoryMb - memoryBaselineMb).coerceAtLeast(0) else 0, recognitionInProgress = active)

    // Cuts long audio at the quietest 20 ms frame within half a second of the nominal window end.
    private fun endOfWindow(pcm: ByteBuffer, start: Int, total: Int): Int {
        // Audio that ends within one full window is taken whole.
        if (start + MAX_WINDOW >= total) return total
        val samples = pcm.duplicate().order(ByteOrder.nativeOrder()).asFloatBuffer()
        val target = start + MAX_WINDOW
        val from = target - 8_000; var bestOffset = target; var bestEnergy = Double.POSITIVE_INFINITY
        // Candidates run from half a second before the target to half a second after it, in
        // 320-sample (20 ms) steps. They stop 320 samples before the end, so the energy frame
        // stays inside the buffer.
        val last = min(total - 320, target + 8_000)
        for (cut in from..last step 320) {
            val e = (cut - 160 until cut + 160).sumOf { samples[it].toDouble() * samples[it] }
            // Energy is the sum of squares over the 320 samples centred on the cut. On a tie, the
            // cut nearer the nominal 90-second point wins.
            if (e < bestEnergy || e == bestEnergy && abs(cut - target) < abs(bestOffset - target)) { bestOffset = cut; bestEnergy = e }
        }
        return bestOffset
    }

    @Throws(JSONException::class)
    private fun recognize(handle: Long, samples: ByteBuffer, sampleCount: Int, language: String?, cancellation: CancellationToken, offsetMs: Long, progress: (Float) -> Unit, emitSegment: (TranscriptSegment) -> Unit): Pair<List<TranscriptSegment>, String> {
        checkCancellation(cancellation)
        // A tag such as "en-US" is reduced to "en". A base language that is not in
        // `TinyAsrAssets.languages` becomes null, which is the only case where the native side
        // chooses the language.
        val requested = language?.lowercase()?.substringBefore('-')?.takeIf { it in TinyAsrAssets.languages }
        val session = TinyAsrNative.open(handle, samples, sampleCount, requested)
        // A zero session handle means the native side refused the audio.
        check(session != 0L) { "Could not start tinyasr recognition" }
        try {
            val result = mutableListOf<TranscriptSegment>()
            while (true) {
                checkCancellation(cancellation)
                // Each non-null result is one JSON array of word objects. Null ends the session.
                val json = TinyAsrNative.next(session) ?: break
                checkCancellation(cancellation)
                val payload = JSONArray(json.decodeToString())
                val maxMs = sampleCount.toLong() * 1000 / RATE
                val words = ArrayList<TranscriptWord>(payload.length()); val buffer = StringBuilder()
                for (index in 0 until payload.length()) {
                    val word = payload.getJSONObject(index)
                    val text = word.getString("text").trim()
                    if (text.isEmpty()) continue
                    // Times arrive in seconds and are clamped into the window, with each end no
                    // earlier than its start. A word at 2.5 to 2.75 s in a window offset 90,000 ms
                    // becomes 92,500 to 92,750 ms.
                    val start = (word.getDouble("start") * 1000).roundToLong().coerceIn(0L, maxMs)
                    val end = (word.getDouble("end") * 1000).roundToLong().coerceIn(start, maxMs)
                    words += TranscriptWord(offsetMs + start, offsetMs + end, text)
                    // Words flagged "join" attach to the previous text without a space.
                    if (buffer.isNotEmpty() && !word.optBoolean("join")) buffer.append(' ')
                    buffer.append(text)
                }
                // A batch with no non-blank words produces no segment, but progress is still
                // reported.
                if (words.isNotEmpty()) {
                    val segment = TranscriptSegment(words.first().startMs, words.last().endMs, buffer.toString(), words = words)
                    result += segment
                    emitSegment(segment)
                }
                progress(TinyAsrNative.progress(session).coerceIn(0f, 1f))
            }
            checkCancellation(cancellation)
            return result to TinyAsrNative.language(session)
        } finally {
            // The native session is closed on success, cancellation and JSON errors alike.
            TinyAsrNative.close(session)
        }
    }

    @Throws(IOException::class, JSONException::class)
    fun verifySample(): String {
        // Runs the bundled sample in English with a token nobody cancels, under the same lock as
        // real jobs.
        val audio = app.assets.open("jfk.wav").use { input -> WavDecoder.decode(input) }
        val cancellation = CancellationToken()
        val words = synchronized(lock) { recognize(requireModel(cancellation), pcmBuffer(audio), audio.size, "en", cancellation, 0, {}, {}).first }
        return words.joinToString(" ") { it.text }
    }

    /**
     * Callers must hold `lock`, because `model` is read and written here without further locking.
     * The model is loaded once and then reused until `releaseModel` clears it.
     */
    private fun requireModel(cancellation: CancellationToken): Long {
        checkCancellation(cancellation)
        if (model != 0L) return model
        val weights = TinyAsrAssets.weights
        val vad = TinyAsrAssets.vad
        val weightsFile = TinyAsrAssets.file(app, weights)
        val vadFile = TinyAsrAssets.file(app, vad)
        try {
            // Both asset files are checked before loading. A download cancelled during the check
            // becomes an ordinary cancellation, and a failed check asks the user to download the
            // model again.
            if (!TinyAsrAssets.verify(weightsFile, weights) { cancellation.isCancelled } || !TinyAsrAssets.verify(vadFile, vad) { cancellation.isCancelled }) throw ModelNotAvailableException("Download tinyasr model again")
        } catch (_: ModelManager.CancelledDownloadException) {
            throw CancelledException()
        }
        checkCancellation(cancellation)
        // Native thread count is limited to between 1 and 4.
        model = TinyAsrNative.load(weightsFile.absolutePath, weights.unpackedBytes, vadFile.absolutePath, vad.unpackedBytes, CpuConfig.preferredThreadCount.coerceIn(1, 4))
        check(model != 0L) { "Could not load tinyasr model" }
        return model
    }

    /**
     * Holding `lock` stops the handle from being freed mid-recognition. Resetting `model` to 0
     * makes the next `requireModel` load the model again.
     */
    override fun releaseModel() = synchronized(lock) {
        if (model != 0L) {
            TinyAsrNative.free(model)
            model = 0
        }
        Unit
    }

    override fun capabilities() = TranscriberCapabilities().apply {
        contractVersion = 5
        engineId = "tinyasr"
        supportedLanguages = TinyAsrAssets.languages.toTypedArray()
        engineVersion = "3"
        streaming = true
        autoDetectLanguage = true
        cancellable = true
        // Readiness reflects whether the model assets are present, not whether the model is loaded
        // in memory.
        modelReady = TinyAsrAssets.ready(app)
    }

    private fun checkCancellation(cancellation: CancellationToken) {
        if (cancellation.isCancelled) throw CancelledException()
    }

    private companion object {
        const val RATE = 16000
        /**
         * One window is 90 seconds of samples, which is 1,440,000 at 16 kHz.
         */
        const val MAX_WINDOW = 90 * RATE
    }
}
