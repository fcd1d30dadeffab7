/*
 * Deletes a custom key by passing the list without it, along with the unchanged enabled flag and
 * selected keys, to the layout callback.
 */
package org.peldetor.transcriber

import androidx.compose.runtime.MutableState

internal class KeyboardTabDeleteAction(
    private val onConfigureKeyboardLayouts: (Boolean, List<String>, List<String>) -> Unit,
    private val settings: KeyboardLayoutSettings,
    private val selectedKeys: List<String>,
    private val customKeys: List<String>,
    private val key: String,
    private val editingKey: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        onConfigureKeyboardLayouts(
            settings.enabled,
            selectedKeys,
            customKeys - key
        )
        // An edit of a different key is left open.
        if (editingKey.value == key) {
            editingKey.value = null
        }
    }
}
