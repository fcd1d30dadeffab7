/*
 * Renders one padded text row for a lazy list, using the supplied color scheme's onSurfaceVariant
 * color and the theme's bodySmall typography.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

// Lazy item shown in place of the catalog entries when there are none.
private class SettingsTabCatalogEmptyItem(
    private val cs: ColorScheme,
) : @androidx.compose.runtime.Composable (androidx.compose.foundation.lazy.LazyItemScope) -> Unit {
    @androidx.compose.runtime.Composable
    override fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope) {
        // The lazy item scope is not used; the message comes from the catalog_empty string
        // resource and is padded 12 dp on every side.
        Text(
            text = stringResource(R.string.catalog_empty),
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 12.dp),
            color = cs.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
