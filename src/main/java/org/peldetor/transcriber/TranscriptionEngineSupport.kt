package org.peldetor.transcriber

import java.util.Locale
import org.obtetra.api.ITranscriptionCallback
import org.obtetra.api.TranscriptionError
import org.obtetra.api.TranscriptionRequest

internal fun decodeStoppedMessage(decodedMs: Long, totalMs: Long): String {
  val elapsed = elapsedOf(decodedMs)
  // A total of zero or less counts as unknown, so it is left out.
  return if (totalMs > 0) "Audio decoding stopped at $elapsed of ${elapsedOf(totalMs)}" else "Audio decoding stopped at $elapsed"
}

/** ms -> M:SS using ROOT locale (avoids locale-specific digits). */
fun elapsedOf(ms: Long): String {
  // Negative input shows as 0:00, and 125000 ms gives "2:05". Minutes never roll over into hours.
  val s = (ms / 1000).coerceAtLeast(0)
  return String.format(Locale.ROOT, "%d:%02d", s / 60, s % 60)
}

/**
 * Error builder: the AIDL [TranscriptionError] is a plain data holder, so we construct it here.
 */
fun transcriptionError(type: Byte, message: String? = null): TranscriptionError =
    TranscriptionError().apply {
      this.type = type
      this.message = message
    }

/**
 * Translate a [TranscriptionRequest]'s optional time range into the engine's [AudioRange],
 * rejecting an inverted range (endMs must be after startMs).
 */
fun TranscriptionRequest?.rangeOrNull(): AudioRange? {
  val end = this?.endMs ?: 0L
  // An end of zero or less, or a null request, means no range, so the whole audio is used even
  // when startMs is set.
  if (end <= 0) return null
  val start = this?.startMs?.coerceAtLeast(0L) ?: 0L
  // Throws IllegalArgumentException when end is at or before the clamped start, e.g. start 5000
  // and end 5000.
  require(end > start) { "endMs ($end) must be after startMs ($start)" }
  return AudioRange(start, end)
}

/**
 * Segments whose time range overlaps [range]; null range returns the segments unchanged.
 */
fun List<TranscriptSegment>.filterOverlapping(range: AudioRange?): List<TranscriptSegment> =
    if (range == null) this else filter { it.overlapsRange(range) }

/** Emit segments as streaming callbacks, skipping blanks and swallowing callback failures. */
fun ITranscriptionCallback.emitSegments(segments: List<TranscriptSegment>) {
  for (segment in segments) {
    val text = segment.text.trim()
    if (text.isEmpty()) continue
    try {
      onTranscriptionSegment(segment.startMs, segment.endMs, text)
    } catch (e: Exception) {
      // Ignore a failed delivery and continue with the next segment.
    }
  }
}
