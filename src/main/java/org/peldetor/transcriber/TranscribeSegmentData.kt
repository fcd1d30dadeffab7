/*
 * One transcribed span with its timing and text. Its word list defaults to empty.
 */
package org.peldetor.transcriber

class TranscribeSegmentData(
    val startMs: Long,
    val endMs: Long,
    val text: String,
    val words: List<TranscribeWordData> = emptyList(),
)
