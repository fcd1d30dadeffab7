/*
 * Key function that ignores its item and always returns null.
 */
package org.peldetor.transcriber

internal object SettingsTabNullKeyC : (Any?) -> Any? {
    override operator fun invoke(item: Any?) = null
}
