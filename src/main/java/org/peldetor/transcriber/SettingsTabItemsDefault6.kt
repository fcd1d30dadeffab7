/*
 * Gives the key for a list index by applying key to that element of items.
 */
package org.peldetor.transcriber

import kotlin.jvm.internal.Lambda

public class SettingsTabItemsDefault6(
  private val key: (Any?) -> Any?,
  private val items: List<*>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
  public override fun invoke(index: Int): Any? {
    return key(items.get(index))
  }
}
