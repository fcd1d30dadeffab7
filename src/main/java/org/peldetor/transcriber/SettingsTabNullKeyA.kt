/*
 * Key function that ignores its item and always returns null.
 */
package org.peldetor.transcriber

internal object SettingsTabNullKeyA : (Any?) -> Any? {
    override operator fun invoke(item: Any?) = null
}
