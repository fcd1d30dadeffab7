/*
 * Holds one model entry's identifiers, file name, URL, approximate size and tier; recommended and
 * custom default to false.
 */
package org.peldetor.transcriber

data class WhisperModel(
    val id: String,
    val displayName: String,
    val fileName: String,
    val url: String,
    val approxBytes: Long,
    val multilingual: Boolean,
    val tier: Int,
    val recommended: Boolean = false,
    val custom: Boolean = false,
)
