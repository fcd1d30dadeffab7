/*
 * Turns a list index into a content type by passing items[index] to contentType; an index outside
 * the list throws.
 */
package org.peldetor.transcriber

import kotlin.jvm.internal.Lambda

class HomeTabItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
