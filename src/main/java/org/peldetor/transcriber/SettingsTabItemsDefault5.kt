/*
 * Returns null for every argument and ignores the argument.
 */
package org.peldetor.transcriber

import kotlin.jvm.internal.Lambda

public object SettingsTabItemsDefault5 : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
  public override fun invoke(it: Any?): Nothing? = null
}
