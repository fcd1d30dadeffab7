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
            arr.put(
                JSONObject()
                    .put("at", run.timestampMs)
                    .put("model", run.modelName.orEmpty())
                    .put("file", run.fileName)
                    .putMetrics(run.metrics)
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
                        metrics = metricsFrom(o),
                    )
                )
            }
        }.sortedByDescending { it.timestampMs }
    }

    /** Deletes every recorded run; false when the file could not be removed. */
    @Synchronized
    fun clear(context: Context): Boolean = file(context).let { it.delete() || !it.exists() }

    /** The recorded runs as indented JSON, for sharing. */
    @Synchronized
    fun export(context: Context): String = runCatching { read(context) }.getOrElse { JSONArray() }.toString(2)

    private fun read(context: Context): JSONArray {
        val f = file(context)
        return if (f.exists()) JSONArray(f.readText()) else JSONArray()
    }

    private fun file(context: Context): File = File(context.filesDir, FILE)
}
