/*
 * Pairs a decoded sample buffer with its sample count and closes an optional backing resource.
 */
package org.peldetor.transcriber

import java.nio.ByteBuffer

class DecodedAudio(
    val samples: ByteBuffer,
    val sampleCount: Int,
    private val resource: AutoCloseable? = null
) : AutoCloseable {
    override fun close() {
        // Exceptions from the resource's close are dropped, so this close never throws them.
        try {
            resource?.close()
        } catch (e: Exception) {
        }
    }
}
