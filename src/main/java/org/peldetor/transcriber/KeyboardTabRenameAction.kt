/*
 * Renames a custom key by passing its current name and the edit field's text to
 * keyboardTabRenameCustomKey, along with the lists, settings, callback and editing state.
 */
package org.peldetor.transcriber

import androidx.compose.runtime.MutableState

internal class KeyboardTabRenameAction(
    private val key: String,
    private val editText: MutableState<String>,
    private val customKeys: List<String>,
    private val onConfigureKeyboardLayouts: (Boolean, List<String>, List<String>) -> Unit,
    private val settings: KeyboardLayoutSettings,
    private val selectedKeys: List<String>,
    private val editingKey: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // editText.value is read when the action runs, not when it is built, so the latest typed
        // text is used.
        keyboardTabRenameCustomKey(
            customKeys,
            onConfigureKeyboardLayouts,
            settings,
            selectedKeys,
            editingKey,
            key,
            editText.value
        )
    }
}
