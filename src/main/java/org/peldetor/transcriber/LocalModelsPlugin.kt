package org.peldetor.transcriber

import android.content.Context

/**
 * Optional local-model engine, supplied by an implementation class that may be absent
 * from the build; see [LocalModelsPlugins].
 */
interface LocalModelsPlugin {
    /** Whether the given model is used together with a VAD model. */
    fun usesVadModel(modelPath: String): Boolean

    /** Drops loaded models. */
    fun releaseModels()

    /** Engine backed by the local models. */
    fun engine(context: Context): TranscriptionEngine?

    /** Runs a short self-test through the local engine. */
    fun selfTest(context: Context): SelfTestResult
}
