/*
 * Builds the Keyboard tab of the settings list: a status line for the system keyboard, its
 * toggles, and an editor for the layout buttons and custom keys. Every edit becomes a whole new
 * triple of enabled flag, selected layout keys and custom keys, handed to a configure callback.
 * The tab wraps that callback in changed, so KeyboardLayouts.configure stores the triple and the
 * screen re-reads it. The rows shown come from settings, so a move, rename or delete appears only
 * after that write and refresh. Custom keys are found by their text, so equal keys behave as one.
 */
package org.peldetor.transcriber

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/** Moves [key] one place up ([step] -1) or down (1); a move past either end does nothing. */
internal fun keyboardTabMoveCustomKey(
    customKeys: List<String>,
    onConfigureKeyboardLayouts: (Boolean, List<String>, List<String>) -> Unit,
    settings: KeyboardLayoutSettings,
    selectedKeys: List<String>,
    key: String,
    step: Int,
) {
    // With equal keys, indexOf finds the first, so that copy is the one moved.
    val from = customKeys.indexOf(key)
    val to = from + step
    // For keys [a, b, c], moving c down gives from 2 and to 3, outside 0..2, so nothing is saved;
    // a key not in the list gives from -1.
    if (from < 0 || to !in customKeys.indices) return
    // removeAt returns the key it took out and add puts it back at to, so moving b up turns [a, b,
    // c] into [b, a, c]; the enabled flag and selected layouts pass through unchanged.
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
    // Nothing is saved for empty text or for a key no longer in the list; text made only of spaces
    // is not empty and is saved.
    if (text.isNotEmpty() && at >= 0) {
        onConfigureKeyboardLayouts(settings.enabled, selectedKeys, customKeys.toMutableList().apply { set(at, text) })
    }
    // Cleared on both paths, so the row leaves edit mode even when nothing was saved.
    editingKey.value = null
}

/** The Keyboard tab: whether the keyboard is on, and its settings. */
internal fun LazyListScope.keyboardTab(state: PeldetorUiState, version: Int, context: Context, changed: (() -> Unit) -> Unit) {
    item {
        // Read from system settings only when version changes, not on every recomposition.
        val usage = remember(version) { ModelManager.keyboardUsage(context) }
        // The check mark shows when this keyboard is the current one; the second argument is true
        // while it is not enabled in the system.
        StatusBox(stringResource(R.string.about_keyboard_h) + if (usage.selected) " ✓" else "", !usage.enabled)
    }
    // Each toggle writes its ModelManager setting inside changed, which then bumps the version and
    // refreshes the view model.
    item { SettingsTabKeyboardStatsItem(state) { on -> changed { ModelManager.setKeyboardStats(context, on) } }(this) }
    item { SettingsTabKeyboardAutoListenItem(state) { on -> changed { ModelManager.setKeyboardAutoListen(context, on) } }(this) }
    item { SettingsTabKeyboardKeepOpenItem(state) { on -> changed { ModelManager.setKeyboardKeepOpen(context, on) } }(this) }
    item { SettingsTabKeyboardDeleteWordsItem(state) { on -> changed { ModelManager.setKeyboardDeleteWords(context, on) } }(this) }
    item { SettingsTabKeyboardHeightItem(state) { h -> changed { ModelManager.setKeyboardHeight(context, h) } }(this) }
    item {
        KeyboardLayoutsAndKeys(state.keyboardLayouts) { on, selected, custom -> changed { KeyboardLayouts.configure(context, on, selected, custom) } }
    }
}

/** The keyboard's layout buttons (on/off and which layouts) and its custom keys, edited in place. */
@Composable
private fun LazyItemScope.KeyboardLayoutsAndKeys(settings: KeyboardLayoutSettings, configure: (Boolean, List<String>, List<String>) -> Unit) {
    val cs = MaterialTheme.colorScheme
    // Built from options, which list only installed layouts, so the next configure call also drops
    // saved keys of layouts that have since gone.
    val selected = settings.options.filter { it.selected }.map { it.key }
    val keys = settings.customKeys
    // Holds the text of the key being edited, or null; every row whose key equals it shows the
    // editor.
    val editingKey = remember { mutableStateOf<String?>(null) }
    val editText = remember { mutableStateOf("") }
    val newKey = remember { mutableStateOf("") }
    val moveUp = stringResource(R.string.ime_custom_keys_move_up)
    val moveDown = stringResource(R.string.ime_custom_keys_move_down)
    // Space and newline show a named label from labelRes; every other key shows its own text.
    @Composable fun label(key: String) = KeyboardLayouts.labelRes(key)?.let { stringResource(it) } ?: key
    Column(Modifier.padding(top = 12.dp)) {
        Text(stringResource(R.string.ime_layout_buttons_title), style = MaterialTheme.typography.titleMedium)
        KeyboardTabLayoutRow(cs, settings, configure, selected, keys)(this@KeyboardLayoutsAndKeys)
        // Layout chips are hidden while the buttons are off, but the custom keys stay editable.
        if (settings.enabled) {
            if (settings.options.isEmpty()) Text(stringResource(R.string.ime_layout_buttons_empty), color = cs.onSurfaceVariant)
            FlowRow {
                // Tapping a chip toggles its key and also saves enabled as true; a newly picked
                // key goes to the end, and that saved order is the order targets returns.
                settings.options.forEach { o ->
                    FilterChip(o.selected, onClick = { configure(true, if (o.selected) selected - o.key else selected + o.key, keys) },
                        label = { Text(o.label) }, modifier = Modifier.padding(end = 6.dp))
                }
            }
        }
        Text(stringResource(R.string.ime_custom_keys_title), style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 12.dp))
        Text(stringResource(R.string.ime_custom_keys_hint), color = cs.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        if (keys.isEmpty()) KeyboardTabEmptyCustomKeysText(cs)(this@KeyboardLayoutsAndKeys)
        // The index disables up on the first row and down on the last, matching the range check in
        // keyboardTabMoveCustomKey.
        keys.forEachIndexed { i, key ->
            if (editingKey.value == key) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(editText.value, KeyboardTabEditTextFilter(editText), Modifier.weight(1f))
                    TactileTextButton(onClick = KeyboardTabRenameAction(key, editText, keys, configure, settings, selected, editingKey)) {
                        Text(stringResource(R.string.action_save))
                    }
                    TactileTextButton(onClick = KeyboardTabCancelEditAction(editingKey)) { Text(stringResource(R.string.action_cancel)) }
                }
            } else {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(label(key), Modifier.weight(1f))
                    TactileTextButton(onClick = KeyboardTabMoveUpAction(key, keys, configure, settings, selected), enabled = i > 0) { Text("↑", Modifier.semantics { contentDescription = moveUp }) }
                    TactileTextButton(onClick = KeyboardTabMoveDownAction(key, keys, configure, settings, selected), enabled = i < keys.lastIndex) { Text("↓", Modifier.semantics { contentDescription = moveDown }) }
                    TactileTextButton(onClick = KeyboardTabStartEditAction(key, editingKey, editText)) { Text(stringResource(R.string.ime_custom_keys_edit)) }
                    TactileTextButton(onClick = KeyboardTabDeleteAction(configure, settings, selected, keys, key, editingKey)) { Text(stringResource(R.string.ime_custom_keys_delete)) }
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(newKey.value, KeyboardTabEditTextFilter(newKey), Modifier.weight(1f),
                placeholder = { Text(stringResource(R.string.ime_custom_keys_add_hint)) })
            // Appends the new text as the last key, even when an equal key already exists, then
            // clears the field; the button is off while the field is empty.
            TactileTextButton(onClick = { configure(settings.enabled, selected, keys + newKey.value); newKey.value = "" }, enabled = newKey.value.isNotEmpty()) {
                Text(stringResource(R.string.ime_custom_keys_add))
            }
        }
    }
}
