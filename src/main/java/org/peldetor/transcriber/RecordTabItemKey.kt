package org.peldetor.transcriber

/** LazyColumn stable keys for transcript history items. */
class RecordTabItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * Keys must be distinct across items. Index beyond items throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
