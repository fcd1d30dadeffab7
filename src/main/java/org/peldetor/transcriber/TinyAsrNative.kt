/*
 * JNI calls into the "peldetor_tinyasr" library, which is loaded when the object first
 * initializes. load returns a model handle, and open returns a session handle built from that
 * model, a sample buffer and an optional language. next, language, progress and close act on that
 * session, and free releases the model.
 */
package org.peldetor.transcriber

import java.nio.ByteBuffer

/** JNI bindings for the tinyasr backend. */
internal object TinyAsrNative {
    init {
        System.loadLibrary("peldetor_tinyasr")
    }

    external fun load(
        weights: String,
        weightsBytes: Int,
        vad: String,
        vadBytes: Int,
        threads: Int,
    ): Long

    external fun free(model: Long)

    external fun open(model: Long, samples: ByteBuffer, count: Int, language: String?): Long

    external fun next(session: Long): ByteArray?

    external fun language(session: Long): String

    external fun progress(session: Long): Float

    external fun close(session: Long)
}
