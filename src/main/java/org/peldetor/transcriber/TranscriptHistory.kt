package org.peldetor.transcriber

import android.content.Context
import android.util.Log
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * The transcripts the user chose to keep, viewable later.
 *
 * One small JSON file per keeper under its own directory, so keeping or deleting one never
 * rewrites the others and a corrupt file can't take the whole list with it.
 */
object TranscriptHistory {

    private const val LOG_TAG = "TranscriptHistory"
    private const val DIR = "history"

    // A keeper, as read back from disk.
    data class Entry(
        val id: String,
        val savedAtMs: Long,
        val fileName: String,
        val modelName: String?,
        val text: String,
        val segments: List<TranscriptSegment>,
        // Null until the user names it.
        val title: String? = null,
    )

    /** Keeps [transcript] under a fresh id; duplicates are the user's to delete. */
    fun save(context: Context, transcript: TranscribeUi): Entry {
        val entry = Entry(
            id = System.currentTimeMillis().toString(36) + "-" + (0..9999).random(),
            savedAtMs = System.currentTimeMillis(),
            fileName = transcript.fileName,
            modelName = transcript.modelName,
            text = transcript.text,
            segments = transcript.segments,
        )
        /**
         * A failed write is only logged, so the returned entry may not be on disk.
         */
        write(context, entry)
        return entry
    }

    /** Newest first. A file that fails to parse is skipped rather than throwing. */
    fun load(context: Context): List<Entry> =
        dir(context).listFiles().orEmpty()
            .mapNotNull { file -> runCatching { read(file) }.getOrNull() }
            .sortedByDescending { it.savedAtMs }

    fun delete(context: Context, id: String) {
        runCatching { file(context, id).delete() }
            .onFailure { Log.w(LOG_TAG, "Couldn't drop the kept transcript", it) }
    }

    /** Names a keeper; a blank title clears it. A keeper that can't be read is left alone. */
    fun rename(context: Context, id: String, title: String) {
        val entry = runCatching { read(file(context, id)) }.getOrNull() ?: return
        // Whitespace is trimmed; a blank title is stored as null.
        write(context, entry.copy(title = title.trim().takeIf { it.isNotBlank() }))
    }

    /** Drops every keeper; best-effort. */
    fun clearAll(context: Context) {
        runCatching { dir(context).listFiles()?.forEach { it.delete() } }
            .onFailure { Log.w(LOG_TAG, "Couldn't clear the kept transcripts", it) }
    }

    private fun write(context: Context, entry: Entry) { runCatching {
        val json = JSONObject()
            .put("id", entry.id)
            .put("savedAt", entry.savedAtMs)
            .put("name", entry.fileName)
            .put("title", entry.title.orEmpty())
            .put("model", entry.modelName.orEmpty())
            .put("text", entry.text)
            .put("segments", JSONArray().apply {
                for (s in entry.segments) put(
                    JSONObject()
                        .put("start", s.startMs)
                        .put("end", s.endMs)
                        .put("text", s.text)
                        .put("paragraph", s.startsParagraph)
                )
            })
        dir(context).mkdirs()
        file(context, entry.id).writeText(json.toString())
    }.onFailure { Log.w(LOG_TAG, "Couldn't keep the transcript", it) } }

    private fun read(file: File): Entry? {
        val json = JSONObject(file.readText())
        val text = json.optString("text")
        // A keeper with blank text reads as null, so load skips it and rename leaves it alone.
        if (text.isBlank()) return null
        val arr = json.optJSONArray("segments") ?: JSONArray()
        val segments = buildList(arr.length()) {
            for (i in 0 until arr.length()) {
                val s = arr.getJSONObject(i)
                add(
                    TranscriptSegment(
                        startMs = s.optLong("start", -1),
                        endMs = s.optLong("end", -1),
                        text = s.optString("text"),
                        startsParagraph = s.optBoolean("paragraph", false),
                    )
                )
            }
        }
        return Entry(
            id = json.optString("id").ifBlank { file.nameWithoutExtension },
            savedAtMs = json.optLong("savedAt"),
            fileName = json.optString("name"),
            modelName = json.optString("model").ifBlank { null },
            text = text,
            segments = segments,
            title = json.optString("title").ifBlank { null },
        )
    }

    private fun dir(context: Context): File = File(context.filesDir, DIR)
    private fun file(context: Context, id: String): File = File(dir(context), "$id.json")
}
