/*
 * Maps any argument, null included, to null without reading it.
 */
package org.peldetor.transcriber

import kotlin.jvm.internal.Lambda

public object SettingsTabItemsDefault1 : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
  public override fun invoke(it: Any?): Nothing? = null
}
