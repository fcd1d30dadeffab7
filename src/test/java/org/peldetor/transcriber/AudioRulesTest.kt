/*
 * Robolectric tests of the smaller audio and model rules: in-place denoising through a
 * PcmDenoiser, WAV decoding, the check on imported GTCRN weight bytes, recognition timing, the ETA
 * clock, run stage and stats rows, preview spans, resumable download and preview playback. Each
 * test builds its input by hand, such as a fake denoiser, raw WAV bytes or tiny model bytes, so
 * that every expected number can be traced from it. The download test runs a local HTTP server,
 * and the preview test drives Robolectric's shadow media player and system clock.
 */
package org.peldetor.transcriber

import androidx.compose.runtime.snapshots.Snapshot
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.nio.*
import java.nio.file.Files
import java.security.MessageDigest
import java.time.Duration
import java.util.Locale
import org.junit.Assert.*
import org.peldetor.transcriber.R.string as S
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class AudioRulesTest {
    /** Maps samples through [f], holding the last [lag] back until finish, which returns [tail]. */
    private class Lag(val lag: Int, val tail: Int = lag, val f: (Float) -> Float = { -it }) : PcmDenoiser {
        // Samples kept back between calls. A test may preload it so that the next call returns
        // more samples than it was given.
        var held = FloatArray(0)
        override fun process(samples: FloatArray): FloatArray {
            // With lag 3 and a first chunk of 4 samples, all has 4 entries and n is 1, so one
            // sample is returned and three stay held.
            val all = held + samples
            val n = all.size - minOf(lag, all.size)
            held = all.copyOfRange(n, all.size)
            return FloatArray(n) { f(all[it]) }
        }
        // finish always negates, whatever f is. A tail below the held count drops samples.
        override fun finish() = FloatArray(minOf(tail, held.size)) { -held[it] }
        override fun close() {}
    }

    /**
     * Wraps the values 1 to 12 at position 2 with limit 12, then denoises 10 samples with 4 as the
     * last argument. The cancellation test below sees f run four times for the first call.
     */
    private fun denoise(d: PcmDenoiser, token: CancellationToken = CancellationToken()) =
        FloatBuffer.wrap(FloatArray(12) { it + 1f }, 2, 10).also { denoisePcmInPlace(it, 10, d, token, 4) }

    @Test fun denoiseWritesDelayedOutputInPlaceAndRejectsBadOutput() {
        val pcm = denoise(Lag(3))
        assertEquals(2, pcm.position())
        // Entries 0 to 9 must hold -1 to -10, 11 and 12 must stay untouched, and the position must
        // stay 2, so the ten samples come from the start of the backing array. With lag 3, chunks
        // of 4, 4 and 2 yield 1, 4 and 2 samples, and finish supplies the last 3.
        assertArrayEquals(FloatArray(10) { -it - 1f } + floatArrayOf(11f, 12f), pcm.array(), 0f)
        // Shortened output, NaN output, and (via a sample held before any input) output ahead of input.
        listOf(Lag(3, tail = 2), Lag(0) { Float.NaN }, Lag(0, 1).apply { held = FloatArray(1) })
            .forEach { assertThrows(DecodeException::class.java) { denoise(it) } }
        val token = CancellationToken()
        var calls = 0
        // The token is cancelled inside the first process call, yet f still runs four times, so
        // the cancel is acted on only once that call returns.
        assertThrows(CancelledException::class.java) { denoise(Lag(0) { calls++; token.cancel(); it }, token) }
        assertEquals(4, calls)
    }

    private fun wav(channels: Int, vararg s: Int, odd: Int = 0) =
        ByteBuffer.allocate(44 + s.size * 2 + odd).order(ByteOrder.LITTLE_ENDIAN).apply {
            // Only the channel count at byte 22 is written. The rest of the header stays zero, and
            // samples start at byte 44.
            putShort(22, channels.toShort()).position(44)
            s.forEach { putShort(it.toShort()) }
        }.array().inputStream()

    @Test fun wavDecoderMixesStereoAndDropsPartialFrames() {
        // The odd trailing byte is not a whole sample and is dropped. The loose 1e-4 tolerance
        // allows the scaled values to land just off 0.5 and -1.
        assertArrayEquals(floatArrayOf(0.5f, -1f), WavDecoder.decode(wav(1, 16384, -32768, odd = 1)), 1e-4f)
        // Stereo frames are averaged: (32767 - 32767) / 2 is 0, and (1000 + 3000) / 2 is 2000,
        // giving 2000/32767. The lone fifth sample is an incomplete frame and is dropped.
        assertArrayEquals(floatArrayOf(0f, 2000 / 32767f), WavDecoder.decode(wav(2, 32767, -32767, 1000, 3000, 5)), 1e-6f)
        assertThrows(IllegalArgumentException::class.java) { WavDecoder.decode(wav(0, 1)) }
    }

    /** graph(7) > initializer(5) > data_type(2) = [type], raw_data(9) = [p], between two field-1 varints. */
    private fun model(type: Int, vararg p: Int) = byteArrayOf(8, 1, 0x3a, (p.size + 6).toByte(), 0x2a,
        (p.size + 4).toByte(), 0x10, type.toByte(), 0x4a, p.size.toByte()) + p.map { it.toByte() } + byteArrayOf(8, 2)

    @Test fun gtcrnAcceptsOnlyFiniteFloatPayloadChanges() {
        val ref = model(1, 0, 0, 0x80, 0x3f)
        // The reference model comes first and the candidate second.
        fun ok(c: ByteArray, r: ByteArray = ref) = GtcrnWeightImport.isCompatible(r, c)
        // A payload that differs in every byte is still accepted, as long as it reads as a finite
        // float of data type 1.
        assertTrue(ok(model(1, 0xff, 0xff, 0x7f, 0xff)))
        // NaN, -Infinity, a changed byte before or after the payload, another size.
        listOf(model(1, 0, 0, 0xc0, 0x7f), model(1, 0, 0, 0x80, 0xff), ref.copyOf().also { it[1] = 2 },
            ref.copyOf().also { it[ref.size - 1] = 3 }, ref + 0).forEach { assertFalse(ok(it)) }
        // Both models have data type 2 and differ only in payload, yet the change is rejected, so
        // only type-1 payloads may change.
        assertFalse(ok(model(2, 0, 0, 0x80, 0x3e), model(2, 0, 0, 0x80, 0x3f)))
        // These three-byte payloads differ only in their last byte and are still rejected, since
        // three bytes cannot hold a whole float.
        assertFalse(ok(model(1, 0, 0, 0x81), model(1, 0, 0, 0x80)))
        val bad = ref.copyOf().also { it[3] = 40 } // graph length past the end
        // A length running past the end makes even identical bytes incompatible, so a parse
        // failure yields false rather than an exception.
        assertFalse(ok(bad, bad))
    }

    @Test fun recognitionTimingPrefersReportedPhaseOverBufferedAudio() {
        var t = RecognitionTiming()
        t.update(TranscriptionMetrics(audioDurationMs = 1, inferenceMs = 1_200), 10_000)
        // On the buffered-audio clock the duration is the larger of the reported 1 200 ms and the
        // time since the update: 500 ms later gives 1 200, and 2 000 ms later gives 2 000.
        assertEquals(1_200L, t.durationAt(10_500))
        assertEquals(2_000L, t.durationAt(12_000))
        // A reported phase start at 20 000 becomes the new origin. The null report at 21 000
        // neither ends nor restarts it, so at 23 000 the duration is 3 000.
        t.update(TranscriptionMetrics(recognitionInProgress = true), 20_000)
        t.update(TranscriptionMetrics(recognitionInProgress = null), 21_000)
        assertEquals(3_000L, t.durationAt(23_000))
        t.update(TranscriptionMetrics(recognitionInProgress = false), 24_000)
        // Once the phase is reported over, the clock stops and the 1 200 ms from the first update
        // is returned, even though the later updates carried zero inference time.
        assertEquals(1_200L, t.durationAt(30_000))
        // A phase report of false alone already turns off the buffered-audio clock.
        t = RecognitionTiming().apply { update(TranscriptionMetrics(audioDurationMs = 1, recognitionInProgress = false), 0) }
        // With no inference time reported, the result stays 0 even 9 000 ms later.
        assertEquals(0L, t.durationAt(9_000))
    }

    @Test fun etaClockEstimatesFromFirstMarkOnlyBetweenBounds() {
        val eta = EtaClock()
        // The first mark sets the starting point and gives no estimate.
        assertNull(eta.mark(0))
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10))
        // Ten seconds for the first 25 percent leaves 75 percent at the same pace, which is 30 000
        // ms.
        assertEquals(30_000L, eta.mark(25))
        // The bounds themselves give no estimate.
        assertNull(eta.mark(100))
    }

    @Test fun runStageStatsAndClockFollowTheirRules() {
        val ui = TranscribeUi("a", " ", running = true, error = null)
        // A finished run through an endpoint is Complete. A running one with text is Processing.
        // With nothing else set, it is Preparing, since the blank second argument does not count
        // as text.
        assertEquals(RunStage.Complete, ui.copy(running = false, usesEndpoint = true).runStage())
        assertEquals(RunStage.Processing, ui.copy(usesEndpoint = true, text = "x").runStage())
        assertEquals(RunStage.Preparing, ui.runStage())
        // With usesEndpoint left at its default, any one sign of progress gives Transcribing:
        // prepared audio, a percent even of 0, non-blank text, or a known audio length.
        listOf(ui.copy(audioPrepared = true), ui.copy(percent = 0), ui.copy(text = "x"),
            ui.copy(metrics = TranscriptionMetrics(audioDurationMs = 1))).forEach { assertEquals(RunStage.Transcribing, it.runStage()) }
        val m = TranscriptionMetrics(audioDurationMs = 1_000, decodeMs = -1, inferenceMs = 500, modelPssMb = 9)
        // With a blank first argument and false, the decode time of -1 and the zero load time give
        // no row. Inference, audio, their ratio (500 / 1 000 = 0.5) and model memory each give
        // one.
        assertEquals(listOf(S.run_stats_inference, S.run_stats_audio, S.run_stats_ratio, S.run_stats_model_memory),
            m.runStats(" ", false).map { it.label })
        // With a model name and true, only the model and audio rows remain.
        assertEquals(listOf(S.run_stats_model, S.run_stats_audio), m.runStats("m", true).map { it.label })
        // Negative times read as 00:00, and milliseconds are cut rather than rounded, so 3 599 999
        // reads 59:59. Hours appear only from one hour up: 3 725 000 ms is 1:02:05.
        assertEquals(listOf("00:00", "59:59", "1:00:00", "1:02:05"),
            listOf(-5L, 3_599_999L, 3_600_000L, 3_725_000L).map { formatRunClock(it, Locale.US) })
    }

    @Test fun previewSpanIsClampedAndNeverInverted() {
        // A negative duration collapses the span to 0..0.
        assertEquals(PreviewSpan(0, 0), previewSpan(-5, 1L to 2L, true))
        // With false, the pair is ignored and the span covers the whole duration.
        assertEquals(PreviewSpan(0, 5000), previewSpan(5000, 1L to 2L, false))
        // An end before the start is raised to the start.
        assertEquals(PreviewSpan(4000, 4000), previewSpan(5000, 4000L to 1000L, true))
        // Both ends are clamped into 0..duration.
        assertEquals(PreviewSpan(0, 5000), previewSpan(5000, -1L to 9000L, true))
    }

    @Test fun interruptedDownloadResumesWithRangeAndVerifiesChecksum() {
        val body = ByteArray(200_000) { (it * 31).toByte() }
        val asked = mutableListOf<String>()
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/m") { ex ->
            val range = ex.requestHeaders.getFirst("Range")
            // Each request's Range and If-Range headers are recorded, as "null" when absent, for
            // the check after both attempts.
            asked += "$range ${ex.requestHeaders.getFirst("If-Range")}"
            ex.responseHeaders.add("ETag", "\"v1\"")
            // Parses "bytes=N-" into N. A request without Range starts at 0.
            val from = range?.removePrefix("bytes=")?.removeSuffix("-")?.toInt() ?: 0
            if (range != null) ex.responseHeaders.add("Content-Range", "bytes $from-199999/200000")
            // The declared length is the remainder from `from`, so the first response promises all
            // 200 000 bytes.
            ex.sendResponseHeaders(if (range == null) 200 else 206, 200_000L - from)
            // The first response breaks off after 80 000 bytes.
            ex.responseBody.write(body, from, if (range == null) 80_000 else 200_000 - from)
            ex.responseBody.flush()
            // The JDK server throws when an exchange is closed with fewer bytes written than
            // declared. That is swallowed here, and the client sees the body end early.
            runCatching { ex.close() }
        }
        server.start()
        try {
            val dest = File(Files.createTempDirectory("resume").toFile(), "m.bin")
            // The partial file the download keeps between attempts, next to the destination.
            val part = File(dest.path + ".download-part")
            val sha = MessageDigest.getInstance("SHA-256").digest(body).joinToString("") { "%02x".format(it) }
            val url = "http://127.0.0.1:${server.address.port}/m"
            // Progress is ignored, cancellation is never requested, and both the expected size and
            // the SHA-256 are given.
            fun get() = ResumableModelDownload.download(url, dest, 1, { _, _ -> }, { false }, 200_000, sha)
            assertThrows(IOException::class.java) { get() }
            // The kept length is read rather than assumed to be 80 000, since it depends on how
            // much the client saved before the break.
            val kept = part.length()
            get()
            // The retry asks only for the missing bytes and sends the ETag as If-Range. Under
            // HTTP, a server whose ETag had changed would send the whole file instead.
            assertEquals(listOf("null null", "bytes=$kept- \"v1\""), asked)
            assertArrayEquals(body, dest.readBytes())
            assertFalse(part.exists())
        } finally {
            server.stop(0)
        }
    }

    @Test fun previewPlaysAgainAfterTheStartMovesPastThePlayhead() {
        // Every media source reports a 10 000 ms duration to the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, 0) }
        // The preview's Compose state is written in a snapshot of its own: writes to the global
        // one outside a composition keep later Compose tests in this JVM from ever idling.
        val snapshot = Snapshot.takeMutableSnapshot()
        try {
            snapshot.enter {
                val preview = PreviewPlayback()
                // open may return null. Here a player is expected.
                val player = preview.open()!!
                FileInputStream(writeWav(File(Files.createTempDirectory("preview").toFile(), "p.wav"))).use { preview.setSource(player, it.fd, 0, -1) }
                preview.prepare(player)
                // The shadow player does not prepare on its own, so the test fires its prepared
                // callback.
                shadowOf(player).invokePreparedListener()
                preview.play(PreviewSpan(0, 10_000), resumed = true)
                // Advancing the clock moves the playing shadow player to about 3 000 ms, behind
                // the next span's start of 6 000.
                ShadowSystemClock.advanceBy(Duration.ofSeconds(3))
                val later = PreviewSpan(6_000, 10_000)
                preview.tick(later)
                // tick may have started a seek to the new start, and the shadow reports its
                // completion only when told to.
                if (preview.seeking) shadowOf(player).invokeSeekCompleteListener()
                preview.play(later, resumed = true)
                preview.tick(later)
                // play must take effect again once the start has moved past the playhead.
                assertTrue(preview.playing)
                preview.close()
            }
        } finally {
            // The snapshot is disposed, never applied, so none of its writes reach the global
            // snapshot.
            snapshot.dispose()
        }
    }
}
