/*
 * Lists a transcription model's capabilities. isUnbounded is true when maxAudioMs is zero or
 * negative, for example 0 or -1.
 */
package org.peldetor.transcriber

class TranscribeModelInfo internal constructor(
    val arch: String,
    val variant: String,
    val languages: List<String>,
    val streaming: Boolean,
    val translate: Boolean,
    val languageDetect: Boolean,
    val contextPrompt: Boolean,
    val longForm: Boolean,
    /** <= 0 means unbounded audio length. */
    val maxAudioMs: Long,
) {
    val isUnbounded: Boolean get() = maxAudioMs <= 0L
}
