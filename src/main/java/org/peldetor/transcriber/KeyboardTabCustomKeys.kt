package org.peldetor.transcriber

import androidx.compose.runtime.MutableState

/** Moves [key] one place up ([step] -1) or down (1); a move past either end does nothing. */
internal fun keyboardTabMoveCustomKey(
    customKeys: List<String>,
    onConfigureKeyboardLayouts: (Boolean, List<String>, List<String>) -> Unit,
    settings: KeyboardLayoutSettings,
    selectedKeys: List<String>,
    key: String,
    step: Int,
) {
    val from = customKeys.indexOf(key)
    val to = from + step
    if (from < 0 || to !in customKeys.indices) return
    onConfigureKeyboardLayouts(settings.enabled, selectedKeys, customKeys.toMutableList().apply { add(to, removeAt(from)) })
}

/** Replaces [key] with [text] unless the text is empty, and ends the edit either way. */
internal fun keyboardTabRenameCustomKey(
    customKeys: List<String>,
    onConfigureKeyboardLayouts: (Boolean, List<String>, List<String>) -> Unit,
    settings: KeyboardLayoutSettings,
    selectedKeys: List<String>,
    editingKey: MutableState<String?>,
    key: String,
    text: String,
) {
    val at = customKeys.indexOf(key)
    if (text.isNotEmpty() && at >= 0) {
        onConfigureKeyboardLayouts(settings.enabled, selectedKeys, customKeys.toMutableList().apply { set(at, text) })
    }
    editingKey.value = null
}
