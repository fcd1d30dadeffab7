/*
 * Decides which formats a history entry can be exported in, and renders it. Plain text is always
 * offered. SRT, VTT and LRC are offered only when every non-blank segment has valid timing.
 */
package org.peldetor.transcriber

private val plainHistoryFormats = listOf(TranscriptFormat.TXT)

private val timedHistoryFormats = plainHistoryFormats + listOf(
    TranscriptFormat.SRT,
    TranscriptFormat.VTT,
    TranscriptFormat.LRC,
)

private fun TranscriptHistory.Entry.timedCues(): List<TranscriptSegment>? {
    val cues = segments.filterNot { it.text.isBlank() }
    if (cues.isEmpty()) return null
    // A single bad cue blocks timed export for the whole entry. For example, a cue with startMs
    // 500 and endMs 500 fails the check.
    return cues.takeIf { all -> all.all { it.startMs >= 0 && it.endMs > it.startMs } }
}

fun TranscriptHistory.Entry.exportFormats(): List<TranscriptFormat> =
    if (timedCues() == null) plainHistoryFormats else timedHistoryFormats

fun TranscriptHistory.Entry.formatForExport(format: TranscriptFormat): String? =
    when (format) {
        TranscriptFormat.TXT -> text
        TranscriptFormat.SRT, TranscriptFormat.VTT, TranscriptFormat.LRC -> {
            val cues = timedCues() ?: return null
            cues.format(format)
        }
        TranscriptFormat.WORDS -> null
    }
