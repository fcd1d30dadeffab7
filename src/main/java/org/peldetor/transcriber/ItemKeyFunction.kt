package org.peldetor.transcriber

// Maps a lazy list index to the key of the item at that index.
internal class ItemKeyFunction(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : Function1<Int, Any> {
    /**
     * An index outside items throws; key sees the item, never the index.
     */
    override fun invoke(index: Int) = key(items[index])
}
