package org.peldetor.transcriber

import android.content.Context
import android.net.Uri
import android.util.Log
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * The single finished transcript of the current run, kept in a JSON file so
 * [TranscriptionRun.restore] can bring it back after the process was killed.
 */
object TranscriptStore {
    private const val LOG_TAG = "TranscriptStore"
    private const val FILE = "transcript.json"

    /** Replaces the stored transcript; a failed write is only logged. */
    fun save(context: Context, ui: TranscribeUi) {
        runCatching {
            val json = JSONObject()
                .put("name", ui.fileName)
                .put("text", ui.text)
                .put("source", ui.sourceUri?.toString().orEmpty())
                .put("model", ui.modelName.orEmpty())
                .put("format", ui.format.name)
                .put("endpoint", ui.usesEndpoint)
                .put("metrics", JSONObject().putMetrics(ui.metrics))
                .put("segments", JSONArray().apply {
                    for (s in ui.segments) put(
                        JSONObject()
                            .put("start", s.startMs)
                            .put("end", s.endMs)
                            .put("text", s.text)
                            .put("paragraph", s.startsParagraph)
                            .put("words", JSONArray().apply {
                                for (w in s.words) put(
                                    JSONObject().put("start", w.startMs).put("end", w.endMs).put("text", w.text)
                                )
                            })
                    )
                })
            ui.range?.let { json.put("rangeStart", it.startMs).put("rangeEnd", it.endMs) }
            file(context).writeText(json.toString())
        }.onFailure { Log.w(LOG_TAG, "Couldn't store the transcript", it) }
    }

    /** The stored transcript as a finished run, or null if none or unreadable. */
    fun load(context: Context): TranscribeUi? = runCatching {
        val f = file(context)
        if (!f.exists()) return null
        val json = JSONObject(f.readText())
        val arr = json.optJSONArray("segments") ?: JSONArray()
        val segments = buildList(arr.length()) {
            for (i in 0 until arr.length()) {
                val s = arr.getJSONObject(i)
                val wa = s.optJSONArray("words") ?: JSONArray()
                val words = buildList(wa.length()) {
                    for (j in 0 until wa.length()) {
                        val w = wa.getJSONObject(j)
                        add(TranscriptWord(w.optLong("start"), w.optLong("end"), w.optString("text")))
                    }
                }
                add(
                    TranscriptSegment(
                        startMs = s.optLong("start", -1),
                        endMs = s.optLong("end", -1),
                        text = s.optString("text"),
                        words = words,
                        startsParagraph = s.optBoolean("paragraph", false),
                    )
                )
            }
        }
        TranscribeUi(
            fileName = json.optString("name"),
            text = json.optString("text"),
            running = false,
            error = null,
            sourceUri = json.optString("source").ifBlank { null }?.let { Uri.parse(it) },
            modelName = json.optString("model").ifBlank { null },
            metrics = metricsFrom(json.optJSONObject("metrics") ?: JSONObject()),
            segments = segments,
            format = runCatching { TranscriptFormat.valueOf(json.optString("format")) }.getOrDefault(TranscriptFormat.TXT),
            percent = 100,
            range = if (json.has("rangeStart")) AudioRange(json.optLong("rangeStart"), json.optLong("rangeEnd")) else null,
            usesEndpoint = json.optBoolean("endpoint", false),
        )
    }.onFailure { Log.w(LOG_TAG, "Couldn't read the stored transcript", it) }.getOrNull()

    /** Drops the stored transcript; best-effort. */
    fun clear(context: Context) {
        runCatching { file(context).delete() }
            .onFailure { Log.w(LOG_TAG, "Couldn't clear the stored transcript", it) }
    }

    private fun file(context: Context): File = File(context.filesDir, FILE)
}
