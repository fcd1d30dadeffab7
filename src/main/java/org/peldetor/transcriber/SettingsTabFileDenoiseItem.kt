/*
 * Lazy-list item that shows the file denoise default as a toggle with its own icon.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SettingsTabFileDenoiseItem(private val fileDenoiseDefault: Boolean, private val onFileDenoiseDefault: (Boolean) -> Unit) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
            // The value is a fixed constructor Boolean rather than a UI state field, so a new item
            // must be built to show a changed value.
            KeyboardToggleEntry(
                enabled = fileDenoiseDefault,
                onToggle = onFileDenoiseDefault,
                titleRes = R.string.file_denoise_default,
                subRes = R.string.file_denoise_default_sub,
                icon = "≋",
            )
    }
}
