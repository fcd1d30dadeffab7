/*
 * Opens editing for a key by marking it as the editing key and seeding the edit text with its
 * current name.
 */
package org.peldetor.transcriber

import androidx.compose.runtime.MutableState

internal class KeyboardTabStartEditAction(
    private val key: String,
    private val editingKey: MutableState<String?>,
    private val editText: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        editingKey.value = key
        editText.value = key
    }
}
