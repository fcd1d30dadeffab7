package org.peldetor.transcriber

import androidx.compose.runtime.MutableState

internal class KeyboardTabEditTextFilter(
    private val editText: MutableState<String>
) : (String) -> Unit {
    /**
     * CR and LF are removed before take(64), so line breaks never count toward the cap.
     */
    override fun invoke(value: String) {
        // Key names stay on one line and are capped at 64 characters
        editText.value = value.replace("\r", "").replace("\n", "").take(64)
    }
}
