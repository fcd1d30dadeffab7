package org.peldetor.transcriber

/** Thrown by the engine when its [CancellationToken] was cancelled. */
class CancelledException : RuntimeException("Cancelled")
