/*
 * A key function that returns null for every item passed in.
 */
package org.peldetor.transcriber

private object SettingsTabItemKey : (Any) -> Any? {
  override fun invoke(item: Any): Any? = null
}
