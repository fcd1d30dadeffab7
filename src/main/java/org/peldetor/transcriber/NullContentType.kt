package org.peldetor.transcriber

// Default content type for lazy list items: every item has none.
internal object NullContentType : Function1<Any?, Nothing?> {
    /**
     * As an object it is one shared instance for every list.
     */
    override fun invoke(item: Any?) = null
}
