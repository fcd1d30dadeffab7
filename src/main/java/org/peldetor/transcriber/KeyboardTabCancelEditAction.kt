/*
 * Ends editing by setting the shared editing key back to null.
 */
package org.peldetor.transcriber

import androidx.compose.runtime.MutableState

internal class KeyboardTabCancelEditAction(
    private val editingKey: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        editingKey.value = null
    }
}
