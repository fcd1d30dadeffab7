/*
 * Filters catalog rows. All accepts every row, and Recommended uses the row's own flag.
 */
package org.peldetor.transcriber

import androidx.annotation.StringRes

/** Catalog filters. */
enum class ModelCatalogFilter(@get:StringRes val labelRes: Int) {
    All(R.string.catalog_all),
    Installed(R.string.catalog_installed),
    Recommended(R.string.catalog_recommended);

    fun matches(row: ModelRow): Boolean = when (this) {
        All -> true
        // Rows in the Active state also pass the Installed filter.
        Installed -> row.state == RowState.Installed || row.state == RowState.Active
        Recommended -> row.recommended
    }
}
