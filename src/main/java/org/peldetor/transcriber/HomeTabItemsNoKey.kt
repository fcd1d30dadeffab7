/*
 * A one-argument function that ignores its input and always returns null.
 */
package org.peldetor.transcriber

import kotlin.jvm.internal.Lambda

class HomeTabItemsNoKey : Lambda<Void?>(1), Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
