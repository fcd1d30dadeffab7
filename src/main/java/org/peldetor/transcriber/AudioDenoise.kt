/*
 * Runs decoded float audio through a denoiser chunk by chunk and writes the output back into the
 * same buffer it reads from. denoiseDecodedAudio views the sample bytes as native-order floats and
 * hands them to denoisePcmInPlace. That function checks for cancellation between steps. It rejects
 * output that is not finite, that runs ahead of the consumed input, or that changes the total
 * length.
 */
package org.peldetor.transcriber

import android.content.Context
import java.nio.ByteOrder
import java.nio.FloatBuffer

internal const val DENOISE_SAMPLE_RATE = 16000

internal fun denoisePcmInPlace(
    pcm: FloatBuffer,
    sampleCount: Int,
    denoiser: PcmDenoiser,
    cancellation: CancellationToken,
    chunkSize: Int = 8 * 1024,
) {
    require(sampleCount in 0..pcm.limit())
    require(chunkSize > 0)
    var read = 0
    var write = 0
    // The separate duplicates keep independent read and write positions over the shared content,
    // and pcm's own position is left unchanged.
    val source = pcm.duplicate()
    val target = pcm.duplicate()

    fun requireActive() {
        if (cancellation.isCancelled) throw CancelledException()
    }

    fun write(samples: FloatArray) {
        // Output may not overtake the input already consumed, since both share the same buffer.
        val valid =
            samples.size <= read - write &&
                samples.all { it.isFinite() }
        if (!valid) throw DecodeException("Denoiser produced invalid audio")
        target.position(write)
        target.put(samples)
        write += samples.size
    }

    // With sampleCount 20000 and the default chunk size of 8192, reads are 8192, 8192 and 3616;
    // finish() must supply any samples the process calls held back.
    while (read < sampleCount) {
        requireActive()
        val count = minOf(chunkSize, sampleCount - read)
        val chunk = FloatArray(count)
        source.position(read)
        source.get(chunk)
        read += count
        write(denoiser.process(chunk))
    }
    requireActive()
    write(denoiser.finish())
    requireActive()
    if (write != sampleCount) {
        throw DecodeException("Denoiser changed the audio length")
    }
}

internal fun denoiseDecodedAudio(
    context: Context,
    pcm: DecodedAudio,
    cancellation: CancellationToken,
) {
    if (cancellation.isCancelled) throw CancelledException()
    // Empty audio returns before any denoiser is opened.
    if (pcm.sampleCount == 0) return
    val denoiser =
        SherpaPlugins.plugin?.openDenoiser(context)
            ?: throw DecodeException("Local denoising requires Peldetor Max")
    // use closes the denoiser even when denoising throws.
    denoiser.use {
        val samples =
            pcm.samples.duplicate().order(ByteOrder.nativeOrder()).asFloatBuffer()
        denoisePcmInPlace(samples, pcm.sampleCount, it, cancellation)
    }
}
