/*
 * Lazy list item that has endpointPlugin draw its SettingsBlocks, passing only the change callback
 * and giving it by name.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class EndpointSettingsItem(
    private val endpointPlugin: EndpointPlugin,
    private val onEndpointChanged: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        with(endpointPlugin) { SettingsBlocks(onEndpointChanged = onEndpointChanged) }
    }
}
