package org.peldetor.transcriber

// Maps a lazy list index to the content type of the item at that index.
internal class ItemContentTypeFunction(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    /**
     * A null returned by contentType is passed on unchanged to the caller.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
