/*
 * Sample consumer. The batch add forwards the first count samples one at a time.
 */
package org.peldetor.transcriber

fun interface PcmSink {
    fun add(sample: Float)

    fun add(samples: FloatArray, count: Int) {
        for (i in 0 until count) add(samples[i])
    }
}
