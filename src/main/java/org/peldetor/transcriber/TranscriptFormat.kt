package org.peldetor.transcriber

/**
 * Extensions are not unique: WORDS and TXT both write "txt".
 */
enum class TranscriptFormat(val extension: String) {
    TXT("txt"), SRT("srt"), VTT("vtt"),
    /** LRC synced lyrics. */
    LRC("lrc"),
    /** Word-level offsets, written as plain text. */
    WORDS("txt"),
}
