/*
 * Turns a list index into a key by passing the item at that index to key.
 */
package org.peldetor.transcriber

import kotlin.jvm.internal.Lambda

class HomeTabItemsKeySelector(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // An index outside items throws instead of producing a key.
        return key(items[index])
    }
}
