/*
 * Decodes audio from one content URI to 16 kHz mono PCM, runs denoiseDecodedAudio on it and saves
 * the samples as a 16-bit WAV at another content URI. save writes the WAV to a cache temp file
 * through writeWave and copies it to the destination only after a last cancellation check, so a
 * failed or cancelled run never opens the destination. The temp file is deleted on every exit
 * path.
 */
package org.peldetor.transcriber

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import kotlin.math.roundToInt

object DenoiseExport {
    fun save(context: Context, source: Uri, destination: Uri, range: AudioRange?, cancellation: CancellationToken) {
        require(source.scheme == ContentResolver.SCHEME_CONTENT && destination.scheme == ContentResolver.SCHEME_CONTENT && source != destination)
        val resolver = context.contentResolver; val temporary = File.createTempFile("clean-audio-", ".wav", context.cacheDir)
        try {
            resolver.openFileDescriptor(source, "r")?.use { descriptor ->
                AudioDecoder.decodeToPcm16kMono(descriptor, cancellation, context.cacheDir, range).use { pcm ->
                    require(pcm.sampleCount > 0)
                    denoiseDecodedAudio(context, pcm, cancellation)
                    // duplicate() resets byte order to big-endian, so native order is set again
                    // before the bytes are read as floats; the duplicate also leaves the position
                    // of pcm.samples itself unchanged.
                    temporary.outputStream().buffered().use { writeWave(it, pcm.samples.duplicate().order(ByteOrder.nativeOrder()).asFloatBuffer(), pcm.sampleCount, cancellation) }
                }
            } ?: throw DecodeException("Cannot read input")
            if (cancellation.isCancelled) throw CancelledException()
            resolver.openOutputStream(destination, "wt")?.use { output -> temporary.inputStream().use { input -> input.copyTo(output, 65536) } } ?: throw DecodeException("Cannot write output")
        } finally { temporary.delete() }
    }

    // Writes 16 kHz mono 16-bit PCM WAV: a 44-byte header followed by clamped samples.
    @Throws(IOException::class)
    fun writeWave(output: OutputStream, pcm: FloatBuffer, count: Int, cancellation: CancellationToken) {
        // The second bound keeps 36 + data, the RIFF size field, within Int range.
        require(count in 1..pcm.limit() && count <= (Int.MAX_VALUE - 36) / 2); val data = count * 2
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        header.put("RIFF".toByteArray(Charsets.US_ASCII)).putInt(36 + data).put("WAVEfmt ".toByteArray(Charsets.US_ASCII)).putInt(16)
            .putShort(1).putShort(1).putInt(DENOISE_SAMPLE_RATE).putInt(DENOISE_SAMPLE_RATE * 2).putShort(2).putShort(16)
            .put("data".toByteArray(Charsets.US_ASCII)).putInt(data)
        output.write(header.array())
        // Each pass holds at most 16384 bytes, which is 8192 samples.
        val buffer = ByteBuffer.allocate(16*1024).order(ByteOrder.LITTLE_ENDIAN); val source = pcm.duplicate().apply { position(0) }; var written = 0
        while (written < count) {
            if (cancellation.isCancelled) throw CancelledException()
            buffer.clear(); val batch = minOf(count - written, buffer.capacity() / 2)
            // Negative values scale by 32768 and positive ones by 32767, so -1 maps to -32768 and
            // 1 to 32767. For example, 0.5 gives 16383.5, which rounds to 16384. NaN or an
            // infinite value fails the require.
            repeat(batch) { val value = source.get(); require(value.isFinite()); val clamped = value.coerceIn(-1f, 1f); buffer.putShort((clamped * if (clamped < 0f) 32768f else 32767f).roundToInt().toShort()) }
            output.write(buffer.array(), 0, buffer.position()); written += batch
        }
    }
}
