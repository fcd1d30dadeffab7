/*
 * Looks up items at the index and returns what key yields for that element.
 */
package org.peldetor.transcriber

import kotlin.jvm.internal.Lambda

public class SettingsTabItemsDefault10(
  private val key: (Any?) -> Any?,
  private val items: List<*>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
  public override fun invoke(index: Int): Any? {
    return key(items.get(index))
  }
}
