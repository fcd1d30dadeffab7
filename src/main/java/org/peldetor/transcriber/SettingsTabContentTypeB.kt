/*
 * Turns a lazy-list index into the content type of items[index].
 */
package org.peldetor.transcriber

private class SettingsTabContentTypeB(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int) = contentType(items[index])
}
