/*
 * Lazy list item that shows the catalog-empty string as small body text, padded 12dp on every
 * side.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * Colour comes from the scheme passed in at construction, while the text style is read from
 * MaterialTheme during composition.
 */
internal class CatalogEmptyItem(private val colorScheme: ColorScheme) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // onSurfaceVariant gives the text a muted colour against the surface.
        Text(
            text = stringResource(R.string.catalog_empty),
            style = MaterialTheme.typography.bodySmall,
            color = colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 12.dp),
        )
    }
}
