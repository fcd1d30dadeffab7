package org.peldetor.transcriber

/** Live state of an in-progress microphone take, shown by the recorder. */
data class RecordingUi(
    val elapsedMs: Long,
    /** Most recent input levels, oldest first. */
    val levels: List<Float>,
    val text: String = "",
    val finishing: Boolean = false,
    /** Set for a take captured live from the microphone. */
    val live: Boolean = false,
)
