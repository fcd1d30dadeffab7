package org.peldetor.transcriber

import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Decodes 16-bit PCM wav bytes into mono float samples in [-1, 1]. Assumes the standard 44-byte
 * header; stereo input is mixed down to mono by averaging the two channels of each frame.
 */
object WavDecoder {

    fun decode(input: InputStream): FloatArray {
        val buf = ByteBuffer.wrap(input.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        require(buf.limit() >= 44) { "wav data shorter than header" }
        val channels = buf.getShort(22).toInt()
        require(channels >= 1) { "invalid channel count: $channels" }
        // Samples start after the fixed 44-byte header; an odd trailing byte is dropped by the
        // short view.
        buf.position(44)
        val shorts = ShortArray(buf.asShortBuffer().limit())
        buf.asShortBuffer().get(shorts)
        // Shorts that don't fill a whole frame are ignored: 4001 stereo shorts give 2000 frames.
        val numFrames = shorts.size / channels
        return FloatArray(numFrames) { i ->
            if (channels == 1) {
                (shorts[i] / 32767f).coerceIn(-1f, 1f)
            } else {
                // Average the left and right samples of the interleaved frame.
                ((shorts[i * channels] + shorts[i * channels + 1]) / 32767f / 2f).coerceIn(-1f, 1f)
            }
        }
    }
}
