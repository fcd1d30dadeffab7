package org.peldetor.transcriber

import android.content.Context
import android.util.Log
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/** Recorded benchmark runs, kept as one JSON array in a file. */
object BenchmarkStore {
    private const val LOG_TAG = "BenchmarkStore"
    private const val FILE = "benchmarks.json"

    /** Appends [run]; a failed write is only logged. */
    @Synchronized
    fun record(context: Context, run: BenchmarkRun) {
        runCatching {
            val arr = read(context)
            val m = run.metrics
            arr.put(
                JSONObject()
                    .put("at", run.timestampMs)
                    .put("model", run.modelName.orEmpty())
                    .put("file", run.fileName)
                    .put("audioMs", m.audioDurationMs)
                    .put("decodeMs", m.decodeMs)
                    .put("inferenceMs", m.inferenceMs)
                    .put("loadMs", m.modelLoadMs)
                    .put("modelPssMb", m.modelPssMb)
                    .put("modelDeltaMb", m.modelMemoryDeltaMb)
                    .put("totalMs", m.totalMs)
                    .put("pssMb", m.pssMb)
                    .put("peakPssMb", m.peakPssMb)
                    .put("freeRamMb", m.freeRamMb)
            )
            file(context).writeText(arr.toString())
        }.onFailure { Log.w(LOG_TAG, "Couldn't record the benchmark run", it) }
    }

    /** Newest first; an unreadable file reads as empty. */
    @Synchronized
    fun load(context: Context): List<BenchmarkRun> {
        val arr = runCatching { read(context) }.getOrElse { JSONArray() }
        return buildList(arr.length()) {
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                add(
                    BenchmarkRun(
                        timestampMs = o.optLong("at"),
                        modelName = o.optString("model").ifBlank { null },
                        fileName = o.optString("file"),
                        metrics = TranscriptionMetrics(
                            audioDurationMs = o.optLong("audioMs"),
                            decodeMs = o.optLong("decodeMs"),
                            inferenceMs = o.optLong("inferenceMs"),
                            modelLoadMs = o.optLong("loadMs"),
                            modelPssMb = o.optInt("modelPssMb"),
                            modelMemoryDeltaMb = o.optInt("modelDeltaMb"),
                            totalMs = o.optLong("totalMs"),
                            pssMb = o.optInt("pssMb"),
                            peakPssMb = o.optInt("peakPssMb"),
                            freeRamMb = o.optInt("freeRamMb"),
                        ),
                    )
                )
            }
        }.sortedByDescending { it.timestampMs }
    }

    private fun read(context: Context): JSONArray {
        val f = file(context)
        return if (f.exists()) JSONArray(f.readText()) else JSONArray()
    }

    private fun file(context: Context): File = File(context.filesDir, FILE)
}
