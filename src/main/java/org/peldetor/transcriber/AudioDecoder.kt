/*
 * Turns audio read from a file descriptor into 16 kHz mono float samples, optionally limited to a
 * time range. A 16-bit PCM WAV is detected from its header and resampled directly. Other files
 * pass through MediaExtractor and MediaCodec, and each frame is averaged across channels and then
 * linearly resampled. Samples go through a 64 KB buffer into a temp file, which is then
 * memory-mapped. Both paths return DecodedAudio, whose close action closes and deletes the temp
 * file. The codec loop checks the cancellation token on each pass, and a codec failure after some
 * output reports how far it got.
 */
package org.peldetor.transcriber

import android.media.AudioFormat
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileInputStream
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.FileChannel

/**
 * Decodes any platform-supported audio to 16 kHz mono floats. Samples are spilled to a temp file
 * in cacheDir and returned memory-mapped (native order, writable); closing the result deletes it.
 */
object AudioDecoder {
    /**
     * The output sample rate, also used to turn sample counts into milliseconds.
     */
    private const val RATE = 16000

    /**
     * A null range decodes everything, and a range with a null endMs decodes to the end.
     */
    fun decodeToPcm16kMono(pfd: ParcelFileDescriptor, cancellation: CancellationToken, cacheDir: File, range: AudioRange?): DecodedAudio {
        // decodeWav returns null for anything that is not 16-bit PCM WAV, and the codec path then
        // takes over.
        decodeWav(pfd, cacheDir, range)?.let { return it }
        val extractor = MediaExtractor()
        val temp = File.createTempFile("pcm-", ".f32", cacheDir)
        val file = RandomAccessFile(temp, "rw")
        var codec: MediaCodec? = null
        var written = 0L
        try {
            // Any failure to open the source is reported as a DecodeException.
            try { extractor.setDataSource(pfd.fileDescriptor) } catch (e: Exception) { throw DecodeException("Unsupported audio: ${e.message}") }
            // Takes the first track whose MIME type starts with "audio/".
            val track = (0 until extractor.trackCount).firstOrNull { extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true }
                ?: throw DecodeException("No audio track")
            extractor.selectTrack(track)
            val format = extractor.getTrackFormat(track)
            // Used only in DecodeStoppedException. It is 0 when the container gives no duration.
            val totalMs = if (format.containsKey(MediaFormat.KEY_DURATION)) format.getLong(MediaFormat.KEY_DURATION) / 1000 else 0L
            val startUs = (range?.startMs ?: 0L).coerceAtLeast(0L) * 1000
            val endUs = range?.endMs?.let { it * 1000 } ?: Long.MAX_VALUE
            // The seek can land before startUs. Those early frames are decoded but dropped by the
            // range check in the frame loop.
            if (startUs > 0) extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            val c = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
            codec = c
            c.configure(format, null, null, 0)
            c.start()
            // Native order, like the final mapping, so the floats read back exactly as they were
            // put.
            val out = ByteBuffer.allocate(64 * 1024).order(ByteOrder.nativeOrder())
            val channel = file.channel
            // These start from the track format and are replaced when the codec announces its real
            // output format. While floatPcm is false, samples are read as 16-bit.
            var channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            var rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            var floatPcm = false
            // Position of the next 16 kHz sample in source frames, and the source frame before it.
            var phase = 0.0
            var last = 0f
            var inputDone = false
            val info = MediaCodec.BufferInfo()
            // Loops because a single channel write may take only part of the buffer.
            fun flush() { out.flip(); while (out.hasRemaining()) channel.write(out); out.clear() }
            try {
                while (true) {
                    if (cancellation.isCancelled) throw CancelledException()
                    if (!inputDone) {
                        val index = c.dequeueInputBuffer(10_000)
                        if (index >= 0) {
                            val size = extractor.readSampleData(c.getInputBuffer(index)!!, 0)
                            // Input ends when the extractor runs dry or the next sample lies past
                            // endUs. In both cases an empty buffer flagged end of stream is
                            // queued.
                            if (size < 0 || extractor.sampleTime > endUs) {
                                c.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                                inputDone = true
                            } else {
                                c.queueInputBuffer(index, 0, size, extractor.sampleTime, 0)
                                extractor.advance()
                            }
                        }
                    }
                    val index = c.dequeueOutputBuffer(info, 10_000)
                    if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        val f = c.outputFormat
                        channels = f.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                        rate = f.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                        floatPcm = f.containsKey(MediaFormat.KEY_PCM_ENCODING) && f.getInteger(MediaFormat.KEY_PCM_ENCODING) == AudioFormat.ENCODING_PCM_FLOAT
                    }
                    // Negative indexes, such as a timeout or a format change, carry no data, so
                    // the loop polls again.
                    if (index < 0) continue
                    val buffer = c.getOutputBuffer(index)!!.order(ByteOrder.LITTLE_ENDIAN)
                    buffer.position(info.offset).limit(info.offset + info.size)
                    // For example, stereo 16-bit audio uses 2 × 2 = 4 bytes per frame, and a
                    // 4000-byte buffer holds 1000 frames.
                    val frameBytes = channels * if (floatPcm) 4 else 2
                    val frames = info.size / frameBytes
                    // Source frames per output sample. It is 3.0 at 48000 Hz and 0.5 at 8000 Hz.
                    val step = rate.toDouble() / RATE
                    var frameUs = info.presentationTimeUs
                    for (f in 0 until frames) {
                        var sum = 0f
                        for (ch in 0 until channels) sum += if (floatPcm) buffer.float else buffer.short / 32768f
                        val sample = sum / channels
                        // Frames outside the range are skipped; each source frame is crossed by the
                        // output samples that fall between it and the previous one.
                        if (frameUs in startUs until endUs) {
                            // Emits output samples interpolated between the previous frame and
                            // this one. At a step of 3.0, one frame emits at phase 0, which
                            // becomes 2 and then 1, so the next two emit nothing. At 0.5, each
                            // frame emits two samples, at phases 0 and 0.5.
                            while (phase < 1.0) {
                                out.putFloat(last + (sample - last) * phase.toFloat())
                                written++
                                if (!out.hasRemaining()) flush()
                                phase += step
                            }
                            phase -= 1.0
                        }
                        last = sample
                        // Uses integer microseconds, for example 22 µs per frame at 44100 Hz. The
                        // count restarts from each buffer's presentation time.
                        frameUs += 1_000_000L / rate
                    }
                    c.releaseOutputBuffer(index, false)
                    // Ends only after the buffer flagged end of stream has been converted and
                    // released.
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
                }
            } catch (e: CancelledException) {
                // Cancellation passes through unchanged, ahead of the codec-failure handler.
                throw e
            } catch (e: IllegalStateException) {
                // Codec failure mid-way: report how far it got.
                if (written == 0L) throw DecodeException("Audio decoding failed: ${e.message}")
                // For example, 48000 written samples report 48000 × 1000 / 16000 = 3000 ms.
                throw DecodeStoppedException(written * 1000 / RATE, totalMs)
            }
            flush()
            // DecodedAudio takes an Int count, so the total must fit in an Int.
            require(written <= Int.MAX_VALUE) { "Audio too long" }
            // Four bytes per float sample.
            val mapped = channel.map(FileChannel.MapMode.READ_WRITE, 0, written * 4).order(ByteOrder.nativeOrder())
            return DecodedAudio(mapped, written.toInt()) { file.close(); temp.delete() }
        } catch (e: Throwable) {
            runCatching { file.close() }
            temp.delete()
            throw e
        } finally {
            // stop can throw if the codec never started, so its failure is ignored, and release
            // still runs.
            runCatching { codec?.stop() }
            codec?.release()
            extractor.release()
        }
    }

    /** 16-bit PCM WAV needs no codec: read by [WavDecoder], resampled to 16 kHz; null for other files. */
    private fun decodeWav(pfd: ParcelFileDescriptor, cacheDir: File, range: AudioRange?): DecodedAudio? {
        // Fields are read at the fixed offsets of a canonical 44-byte header.
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        // A positional read, so it does not move the channel's own position.
        FileInputStream(pfd.fileDescriptor).channel.read(header, 0)
        // Requires the container tag at offset 0, format code 1 at offset 20 and 16 bits per
        // sample at offset 34. Anything else returns null.
        if (header.getInt(0) != 0x46464952 || header.getShort(20).toInt() != 1 || header.getShort(34).toInt() != 16) return null
        // The position is reset to 0 so that WavDecoder reads from the start of the file.
        val source = WavDecoder.decode(FileInputStream(pfd.fileDescriptor).also { it.channel.position(0) })
        // The source rate is at offset 24. At 48000 Hz the step is 3.0.
        val step = header.getInt(24).toDouble() / RATE
        // Output length. For example, 480000 source samples at a step of 3.0 give 160000.
        val count = (source.size / step).toLong()
        // Milliseconds become output samples, clamped to the output length. For example, startMs
        // 1500 gives sample 24000.
        val first = ((range?.startMs ?: 0L) * RATE / 1000).coerceIn(0L, count)
        // The end is clamped between first and count, so the mapped size is never negative.
        val end = range?.endMs?.let { (it * RATE / 1000).coerceIn(first, count) } ?: count
        val temp = File.createTempFile("pcm-", ".f32", cacheDir)
        val file = RandomAccessFile(temp, "rw")
        val mapped = file.channel.map(FileChannel.MapMode.READ_WRITE, 0, (end - first) * 4).order(ByteOrder.nativeOrder())
        for (i in first until end) {
            val pos = i * step
            val j = pos.toInt()
            // Clamps the neighbour index, so the last sample repeats instead of reading past the
            // end.
            val next = source[minOf(j + 1, source.size - 1)]
            mapped.putFloat(source[j] + (next - source[j]) * (pos - j).toFloat())
        }
        // Resets the position to 0 after filling, so readers start at the first sample.
        mapped.rewind()
        return DecodedAudio(mapped, (end - first).toInt()) { file.close(); temp.delete() }
    }
}
