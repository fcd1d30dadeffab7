/*
 * Adapts an item-based content type function to look up items by index.
 */
package org.peldetor.transcriber

class KeyboardTabItemsContentType2(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
