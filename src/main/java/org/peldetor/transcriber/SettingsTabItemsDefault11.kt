/*
 * Looks up items at the index and returns what contentType yields for that element.
 */
package org.peldetor.transcriber

import kotlin.jvm.internal.Lambda

public class SettingsTabItemsDefault11(
  private val contentType: (Any?) -> Any?,
  private val items: List<*>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
  public override fun invoke(index: Int): Any? {
    return contentType(items.get(index))
  }
}
