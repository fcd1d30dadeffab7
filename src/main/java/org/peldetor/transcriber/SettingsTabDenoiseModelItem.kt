/*
 * Lazy-list item that gives its slot to the SherpaPlugin, which draws its own denoise model
 * settings.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SettingsTabDenoiseModelItem(private val sherpaPlugin: SherpaPlugin) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
            sherpaPlugin.DenoiseModelSettings()
    }
}
