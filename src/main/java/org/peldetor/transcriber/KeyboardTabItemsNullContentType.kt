/*
 * A content type function that ignores its item and always returns null.
 */
package org.peldetor.transcriber

object KeyboardTabItemsNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
