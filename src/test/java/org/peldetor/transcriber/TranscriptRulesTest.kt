/*
 * Checks the pure transcript rules. These decide which export formats are allowed, how SRT, VTT,
 * LRC and word lists print times and skip blank cues, which segments overlap a range, how segments
 * shift back to the original file's clock, how a request becomes a range, and how the
 * decode-stopped message reads. Every expected string is written out in full, with times traced
 * from millisecond inputs.
 */
package org.peldetor.transcriber

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.obtetra.api.TranscriptionRequest

/**
 * Plain JUnit without Robolectric; none of these rules needs an Android runtime.
 */
class TranscriptRulesTest {
    private val hi = TranscriptSegment(0, 1500, "hi")
    /**
     * 3,723,456 ms is 1 h 2 min 3.456 s, chosen to exercise hours and milliseconds; the padded
     * text checks trimming.
     */
    private val late = TranscriptSegment(3_723_456, 3_724_000, " there ")
    private val timed = listOf(TranscriptFormat.TXT, TranscriptFormat.SRT, TranscriptFormat.VTT, TranscriptFormat.LRC)

    /**
     * Only the plain text and the cues vary; the cues decide which formats an entry allows.
     */
    private fun entry(vararg cues: TranscriptSegment) =
        TranscriptHistory.Entry("id", 0, "a.wav", null, "plain text", cues.toList())

    private fun seg(start: Long, end: Long) = TranscriptSegment(start, end, "x")

    private fun request(start: Long, end: Long) = TranscriptionRequest().apply { startMs = start; endMs = end }

    @Test
    fun timedExportNeedsEveryNonBlankCueToHavePositiveDurationAndNonNegativeStart() {
        // A blank cue with negative times is ignored, so the entry still allows all four timed
        // formats.
        assertEquals(timed, entry(hi, TranscriptSegment(-5, -5, "  ")).exportFormats())
        val txtOnly = listOf(TranscriptFormat.TXT)
        // A non-blank cue of zero length, or one starting below zero, limits export to TXT.
        assertEquals(txtOnly, entry(hi, TranscriptSegment(2000, 2000, "zero")).exportFormats())
        assertEquals(txtOnly, entry(hi, TranscriptSegment(-1, 500, "neg")).exportFormats())
        // With only blank cues there is nothing to time, so only TXT is offered.
        assertEquals(txtOnly, entry(TranscriptSegment(0, 100, " ")).exportFormats())
        assertNull(entry(hi, TranscriptSegment(2000, 2000, "zero")).formatForExport(TranscriptFormat.SRT))
        assertEquals("plain text", entry(hi).formatForExport(TranscriptFormat.TXT))
        // Word lists are not offered for an entry, even one with valid cues.
        assertNull(entry(hi).formatForExport(TranscriptFormat.WORDS))
    }

    @Test
    fun srtAndVttClocksShowHoursAndMillisecondsAndSkipBlankCues() {
        // The blank cue is skipped, so the late cue is numbered 2 in SRT.
        val e = entry(hi, TranscriptSegment(-9, -9, ""), late)
        assertEquals(
            "1\n00:00:00,000 --> 00:00:01,500\nhi\n\n2\n01:02:03,456 --> 01:02:04,000\nthere\n",
            e.formatForExport(TranscriptFormat.SRT),
        )
        assertEquals(
            "WEBVTT\n\n00:00:00.000 --> 00:00:01.500\nhi\n\n01:02:03.456 --> 01:02:04.000\nthere\n",
            e.formatForExport(TranscriptFormat.VTT),
        )
    }

    @Test
    fun lrcKeepsMinutesUnwrappedAndWordsFallBackToSegmentTiming() {
        // LRC keeps 62 minutes instead of wrapping to hours, and 3.456 s prints as 03.45:
        // hundredths, cut rather than rounded.
        assertEquals("[00:00.00]hi\n[62:03.45]there", listOf(hi, late).format(TranscriptFormat.LRC))
        val worded = hi.copy(words = listOf(TranscriptWord(0, 400, "h"), TranscriptWord(400, 1500, "i")))
        // The worded cue prints one line per word, while late has no words and prints its own
        // segment times.
        assertEquals(
            "00:00:00.000\t00:00:00.400\th\n00:00:00.400\t00:00:01.500\ti\n01:02:03.456\t01:02:04.000\tthere",
            listOf(worded, late).format(TranscriptFormat.WORDS),
        )
    }

    @Test
    fun overlapCountsPartialSegmentsButNotOnesTouchingAnEdge() {
        // Segments that only touch the 1000 to 2000 ms range at an edge are left out; one that
        // spans the whole range is kept.
        val inside = listOf(seg(900, 1100), seg(1900, 2100), seg(0, 5000))
        val all = listOf(seg(0, 1000)) + inside + seg(2000, 3000)
        assertEquals(inside, all.filterOverlapping(AudioRange(1000, 2000)))
        // With no range, the same list instance is returned.
        assertSame(all, all.filterOverlapping(null))
    }

    @Test
    fun rebaseShiftsSegmentsAndWordsOnlyForPositiveRangeStart() {
        val list = listOf(TranscriptSegment(200, 900, "a", listOf(TranscriptWord(300, 400, "a"))))
        val shifted = TranscriptSegment(5200, 5900, "a", listOf(TranscriptWord(5300, 5400, "a")))
        // A 5000 ms range start is added to both segment and word times, so 200 becomes 5200 and
        // 300 becomes 5300.
        assertEquals(listOf(shifted), list.rebasedToOriginal(AudioRange(5000, 9000)))
        // A start of 0 or no range returns the list unchanged, as the same instance.
        assertSame(list, list.rebasedToOriginal(AudioRange(0, 9000)))
        assertSame(list, list.rebasedToOriginal(null))
    }

    @Test
    fun rangeOrNullIgnoresNonPositiveEndClampsStartAndRejectsEmptyRange() {
        assertNull((null as TranscriptionRequest?).rangeOrNull())
        // An end of 0 or below means no range, whatever the start.
        assertNull(request(5000, 0).rangeOrNull())
        // A negative start is raised to 0.
        assertEquals(AudioRange(0, 1000), request(-100, 1000).rangeOrNull())
        // Equal start and end leave an empty range, which is rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { request(5000, 5000).rangeOrNull() }
    }

    @Test
    fun decodeStoppedMessageOmitsUnknownTotalAndClockNeverShowsHours() {
        // A negative position prints as 0:00, and a total of 0 leaves out the of part.
        assertEquals("Audio decoding stopped at 0:00", decodeStoppedMessage(-5_000, 0))
        // 125,999 ms prints as 2:05 because the part second is dropped; 3,723,456 ms prints as
        // 62:03, with no hours.
        assertEquals("Audio decoding stopped at 2:05 of 62:03", decodeStoppedMessage(125_999, 3_723_456))
    }
}
