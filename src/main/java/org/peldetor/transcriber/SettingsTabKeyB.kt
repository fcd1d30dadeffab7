/*
 * Resolves a lazy-list index to the key of items[index].
 */
package org.peldetor.transcriber

private class SettingsTabKeyB(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int) = key(items[index])
}
