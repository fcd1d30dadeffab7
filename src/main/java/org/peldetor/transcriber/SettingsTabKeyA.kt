package org.peldetor.transcriber

// Maps a lazy list index to the key of the item at that index.
private class SettingsTabKeyA(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An out-of-range index throws before the key function runs.
     */
    override operator fun invoke(index: Int) = key(items[index])
}
