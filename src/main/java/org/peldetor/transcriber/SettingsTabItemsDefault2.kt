/*
 * Maps a list index to a key by passing the element at that index to key.
 */
package org.peldetor.transcriber

import kotlin.jvm.internal.Lambda

public class SettingsTabItemsDefault2(
  private val key: (Any?) -> Any?,
  private val items: List<*>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
  public override fun invoke(index: Int): Any? {
    return key(items.get(index))
  }
}
