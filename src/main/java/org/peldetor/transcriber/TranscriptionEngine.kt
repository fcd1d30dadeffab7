package org.peldetor.transcriber

import android.content.Context
import android.os.ParcelFileDescriptor
import org.obtetra.api.ITranscriptionCallback
import org.obtetra.api.StreamRequest
import org.obtetra.api.TranscriberCapabilities
import org.obtetra.api.TranscriptionRequest

/** A speech recognizer serving batch runs, live streams and the bound API. */
interface TranscriptionEngine {
    fun capabilities(): TranscriberCapabilities

    /** Batch run for the API; the outcome goes to [callback], and [audio] is closed. */
    fun transcribe(audio: ParcelFileDescriptor, request: TranscriptionRequest?, callback: ITranscriptionCallback, cancellation: CancellationToken)

    fun openStream(request: StreamRequest?, callback: ITranscriptionCallback): AudioStream

    /** Decodes and recognizes [audio] (closing it), limited to [range] and denoised first when asked. */
    fun transcribeToSegments(
        audio: ParcelFileDescriptor,
        languageHint: String?,
        cancellation: CancellationToken,
        onProgress: (Int) -> Unit = {},
        onPartial: (String) -> Unit = {},
        onMetrics: (TranscriptionMetrics) -> Unit = {},
        range: AudioRange? = null,
        denoise: Boolean = false,
    ): List<TranscriptSegment>

    /** Frees the loaded model; the next run loads it again. */
    fun releaseModel()

    companion object {
        @Volatile private var tinyAsr: TinyAsrTranscriptionEngine? = null

        /**
         * The engine of the installed plug-in with an active model, else the local-models plug-in's
         * engine, else the built-in tinyasr engine.
         */
        fun get(context: Context): TranscriptionEngine {
            val app = context.applicationContext
            if (BuildConfig.LOCAL_MODELS && !BuildConfig.ENDPOINTS_ONLY) {
                SherpaPlugins.plugin?.takeIf { it.hasActiveModel(app) }?.let { return it.engine(app) }
                LocalModelsPlugins.plugin?.engine(app)?.let { return it }
            }
            return tinyAsr ?: synchronized(this) { tinyAsr ?: TinyAsrTranscriptionEngine(app).also { tinyAsr = it } }
        }
    }
}
