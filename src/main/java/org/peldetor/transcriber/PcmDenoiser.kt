/*
 * Closeable denoiser turning float sample arrays into output through process and finish.
 */
package org.peldetor.transcriber

interface PcmDenoiser : AutoCloseable {
    fun process(samples: FloatArray): FloatArray
    fun finish(): FloatArray
}
