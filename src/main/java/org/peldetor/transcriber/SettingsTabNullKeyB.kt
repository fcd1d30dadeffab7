/*
 * Key function that ignores its item and always returns null.
 */
package org.peldetor.transcriber

internal object SettingsTabNullKeyB : (Any?) -> Any? {
    override operator fun invoke(item: Any?) = null
}
