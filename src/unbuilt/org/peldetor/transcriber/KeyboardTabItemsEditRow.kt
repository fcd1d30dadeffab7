/*
 * Draws one custom key row for a lazy list index, with edit, reorder and remove actions. Editing
 * state is shared across rows through editingKeyState and editTextState, and a row is in edit mode
 * when the editing key equals its own key. Each action is wrapped in a remembered handler keyed on
 * the lists and settings it reads, and changes are passed on through onConfigureKeyboardLayouts.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

class KeyboardTabItemsEditRow(
    private val items: List<String>,
    private val customKeys: List<String>,
    private val onConfigureKeyboardLayouts: (KeyboardLayoutSettings, List<String>, List<String>) -> Unit,
    private val settings: KeyboardLayoutSettings,
    private val selectedKeys: List<String>,
    private val editingKeyState: MutableState<String?>,
    private val editTextState: MutableState<String>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        items[index].let { key ->
            val customIndex = customKeys.indexOf(key)
            val isEditing = (keyboardTabEditingKey(editingKeyState) == key)
            // Line breaks are stripped before the checks, so text made only of newlines counts as
            // empty.
            val cleanEditText = keyboardTabEditText(editTextState).replace("\r", "").replace("\n", "")
            // The edited text may be saved if it is non-empty and either unchanged or not already taken
            val canSave = cleanEditText.isNotEmpty() && (cleanEditText == key || !customKeys.contains(cleanEditText))
            CustomKeyRow(
                key = key,
                isEditing = isEditing,
                editText = keyboardTabEditText(editTextState),
                onEditTextChange = remember { KeyboardTabEditTextChange(editTextState) },
                canSave = canSave,
                onConfirm = remember(customKeys, onConfigureKeyboardLayouts, settings, selectedKeys, key) {
                    KeyboardTabConfirmEdit(key, editTextState, customKeys, onConfigureKeyboardLayouts, settings, selectedKeys, editingKeyState)
                },
                canEdit = (keyboardTabEditingKey(editingKeyState) == null),
                canMoveUp = customIndex > 0,
                canMoveDown = customIndex >= 0 && customIndex < customKeys.lastIndex,
                onStartEdit = remember(key) { KeyboardTabStartEdit(key, editingKeyState, editTextState) },
                onCancelEdit = remember { KeyboardTabCancelEdit(editingKeyState) },
                onMoveUp = remember(customKeys, onConfigureKeyboardLayouts, settings, selectedKeys, key) {
                    KeyboardTabMoveUp(key, customKeys, onConfigureKeyboardLayouts, settings, selectedKeys)
                },
                onMoveDown = remember(customKeys, onConfigureKeyboardLayouts, settings, selectedKeys, key) {
                    KeyboardTabMoveDown(key, customKeys, onConfigureKeyboardLayouts, settings, selectedKeys)
                },
                onRemove = remember(onConfigureKeyboardLayouts, settings, selectedKeys, customKeys, key) {
                    KeyboardTabRemoveKey(onConfigureKeyboardLayouts, settings, selectedKeys, customKeys, key, editingKeyState)
                },
                modifier = with(itemScope) { Modifier.animateItem() }
            )
        }
    }
}
