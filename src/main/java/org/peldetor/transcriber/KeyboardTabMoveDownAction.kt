/*
 * Forwards a request to shift a custom key by +1 to keyboardTabMoveCustomKey, passing the lists,
 * settings and callback that function works with.
 */
package org.peldetor.transcriber

internal class KeyboardTabMoveDownAction(
    private val key: String,
    private val customKeys: List<String>,
    private val onConfigureKeyboardLayouts: (Boolean, List<String>, List<String>) -> Unit,
    private val settings: KeyboardLayoutSettings,
    private val selectedKeys: List<String>
) : () -> Unit {
    override fun invoke() {
        // The move-up action differs only in passing -1.
        keyboardTabMoveCustomKey(
            customKeys,
            onConfigureKeyboardLayouts,
            settings,
            selectedKeys,
            key,
            1
        )
    }
}
