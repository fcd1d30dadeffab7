package org.peldetor.transcriber

import java.util.Locale

private const val PARAGRAPH_PAUSE_MS = 2_000L

/**
 * Applies [transform] to each segment's text, drops segments left blank and marks a segment that
 * follows a pause of at least two seconds as starting a paragraph.
 */
fun List<TranscriptSegment>.finishSegments(transform: (String) -> String): List<TranscriptSegment> {
    val out = ArrayList<TranscriptSegment>(size)
    for (segment in this) {
        val text = transform(segment.text).trim()
        if (text.isEmpty()) continue
        val previous = out.lastOrNull()
        out += segment.copy(text = text, startsParagraph = previous != null && segment.startMs - previous.endMs >= PARAGRAPH_PAUSE_MS)
    }
    return out
}

/** Renders the segments in [format]; blank segments are skipped. */
fun List<TranscriptSegment>.format(format: TranscriptFormat): String {
    val cues = filter { it.text.isNotBlank() }
    return when (format) {
        TranscriptFormat.TXT -> buildString {
            cues.forEachIndexed { i, s ->
                if (i > 0) append(if (s.startsParagraph) "\n\n" else " ")
                append(s.text.trim())
            }
        }
        TranscriptFormat.SRT -> cues.mapIndexed { i, s ->
            "${i + 1}\n${clock(s.startMs, ',')} --> ${clock(s.endMs, ',')}\n${s.text.trim()}\n"
        }.joinToString("\n")
        TranscriptFormat.VTT -> "WEBVTT\n\n" + cues.joinToString("\n") {
            "${clock(it.startMs, '.')} --> ${clock(it.endMs, '.')}\n${it.text.trim()}\n"
        }
        TranscriptFormat.LRC -> cues.joinToString("\n") { "[${lrcClock(it.startMs)}]${it.text.trim()}" }
        TranscriptFormat.WORDS -> cues.flatMap { s -> s.words.ifEmpty { listOf(TranscriptWord(s.startMs, s.endMs, s.text.trim())) } }
            .joinToString("\n") { "${clock(it.startMs, '.')}\t${clock(it.endMs, '.')}\t${it.text}" }
    }
}

// 3_723_456 ms gives "01:02:03,456" with a comma separator.
private fun clock(ms: Long, separator: Char): String {
    val t = ms.coerceAtLeast(0)
    return String.format(Locale.ROOT, "%02d:%02d:%02d%c%03d", t / 3_600_000, t / 60_000 % 60, t / 1000 % 60, separator, t % 1000)
}

// Minutes are not wrapped: 3_723_456 ms gives "62:03.45".
private fun lrcClock(ms: Long): String {
    val t = ms.coerceAtLeast(0)
    return String.format(Locale.ROOT, "%02d:%02d.%02d", t / 60_000, t / 1000 % 60, t % 1000 / 10)
}
