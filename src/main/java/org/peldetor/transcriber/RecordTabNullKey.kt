package org.peldetor.transcriber

/** Default LazyColumn content type for history items: none. */
object RecordTabNullKey : (Any?) -> Nothing? {
    /**
     * Always null, so every history item shares one content type.
     */
    override fun invoke(value: Any?): Nothing? = null
}
