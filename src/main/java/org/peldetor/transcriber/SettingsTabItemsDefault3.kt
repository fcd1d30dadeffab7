/*
 * Maps a list index to a content type by passing the element of items at that index to
 * contentType.
 */
package org.peldetor.transcriber

import kotlin.jvm.internal.Lambda

public class SettingsTabItemsDefault3(
  private val contentType: (Any?) -> Any?,
  private val items: List<*>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
  public override fun invoke(index: Int): Any? {
    return contentType(items.get(index))
  }
}
