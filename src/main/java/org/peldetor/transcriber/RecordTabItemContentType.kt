package org.peldetor.transcriber

/** LazyColumn content-type hints for transcript history items. */
class RecordTabItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * A null result gives the item no content type. Index must exist.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
