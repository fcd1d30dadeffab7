/*
 * Draws the compact model catalog in Compose: a wrapping row of filter chips and one row per model
 * with an action button and, for installed models, an overflow menu. ModelCatalogFilters holds no
 * state; the caller owns the selected filter and gets taps through onSelect. CompactModelRow works
 * out its detail text, colors, button label and icon from row.state, and sends button taps to the
 * matching Actions callback. For installed or active rows it adds ModelRowMenu, which keeps its
 * own open flag and closes itself before it calls the pin or delete callback.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.util.Locale

/**
 * Shows one chip per ModelCatalogFilter entry; only the chip equal to selected is highlighted, and
 * tapping any chip just reports it, so the highlight moves only when the caller passes a new
 * selected value.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ModelCatalogFilters(
    selected: ModelCatalogFilter,
    onSelect: (ModelCatalogFilter) -> Unit,
) {
    FlowRow(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Chips follow declaration order of the entries; lowercasing with Locale.ROOT keeps the
        // test tag and label the same on every device locale, for example under Turkish casing
        // rules.
        ModelCatalogFilter.entries.forEach { filter ->
            val token = filter.name.lowercase(Locale.ROOT)
            FilterChip(
                selected = filter == selected,
                onClick = { onSelect(filter) },
                label = { Text(filter.name.lowercase(Locale.ROOT)) },
                modifier = Modifier.testTag("peldetor/catalog/filter/$token"),
            )
        }
    }
}

@Composable
internal fun CompactModelRow(row: ModelRow, actions: Actions, onRequestDelete: (String) -> Unit) {
    val active = row.state == RowState.Active
    // Active counts as installed, so the overflow menu below appears for both states.
    val installed = row.state == RowState.Installed || active
    val colors = MaterialTheme.colorScheme
    // Joins up to three parts with a middle dot: a non-blank badge, then either the custom badge
    // or the size text, then the download percentage only while downloading with a known progress;
    // distinct drops a part repeated exactly, such as a badge equal to the size text.
    val details = listOfNotNull(
        row.badge.takeIf { it.isNotBlank() },
        if (row.custom) stringResource(R.string.badge_custom) else stringResource(R.string.size_mb, row.sizeMb),
        if (row.state == RowState.Downloading && row.progress >= 0) stringResource(R.string.downloading_pct, row.progress) else null,
    ).distinct().joinToString(" · ")
    // Active rows sit on primaryContainer, so their text switches to onPrimaryContainer to stay
    // readable, with the secondary line at 80% alpha.
    val content = if (active) colors.onPrimaryContainer else colors.onSurface
    val subdued = if (active) colors.onPrimaryContainer.copy(alpha = .8f) else colors.onSurfaceVariant
    // label becomes the action icon's content description; icon picks the drawable, with
    // NotDownloaded and Failed sharing the download icon.
    val label = when (row.state) {
        RowState.NotDownloaded -> R.string.action_download
        RowState.Failed -> R.string.action_retry
        RowState.Downloading -> R.string.action_cancel
        RowState.Installed -> R.string.action_use
        RowState.Active -> R.string.active_pill
    }
    val icon = when (row.state) {
        RowState.NotDownloaded, RowState.Failed -> R.drawable.ic_catalog_download
        RowState.Downloading -> R.drawable.ic_close
        RowState.Installed -> R.drawable.ic_catalog_use
        RowState.Active -> R.drawable.ic_check
    }

    Column(Modifier.fillMaxWidth().testTag("peldetor/catalog/model/${row.id}")) {
        // The active row is drawn as a rounded highlighted card, while other rows stay square on
        // the plain surface.
        Surface(
            shape = RoundedCornerShape(if (active) 12.dp else 0.dp),
            color = if (active) colors.primaryContainer else colors.surface,
        ) {
            Row(Modifier.fillMaxWidth().heightIn(min = 54.dp).padding(start = 12.dp, end = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f).padding(vertical = 6.dp)) {
                    Text(row.name, color = content, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
                    Text(details, color = subdued, style = MaterialTheme.typography.bodySmall)
                    if (row.state == RowState.Failed) {
                        Text(stringResource(R.string.row_download_failed), color = colors.error, style = MaterialTheme.typography.bodySmall)
                    }
                    if (row.state == RowState.Downloading) {
                        val modifier = Modifier.fillMaxWidth().padding(top = 4.dp).height(3.dp)
                        // A negative progress means the size is unknown, so an indeterminate bar
                        // is shown; otherwise the value is clamped and scaled, for example 42
                        // gives 0.42 and 150 gives 1.0.
                        if (row.progress < 0) LinearProgressIndicator(modifier = modifier)
                        else {
                            // Keyed on row so the lambda is rebuilt when a new row value with new
                            // progress arrives.
                            val progress = remember(row) { { row.progress.coerceIn(0, 100) / 100f } }
                            // An empty drawStopIndicator removes the dot drawn at the end of the
                            // track.
                            LinearProgressIndicator(progress = progress, modifier = modifier, drawStopIndicator = {})
                        }
                    }
                }
                if (active) {
                    // A plain 48dp box keeps the check icon in the same space an IconButton would
                    // take, but it cannot be tapped.
                    Box(Modifier.size(48.dp), contentAlignment = Alignment.Center) {
                        Icon(painterResource(R.drawable.ic_check), stringResource(R.string.active_pill), tint = colors.primary)
                    }
                } else {
                    // Keyed on row and actions so the remembered lambda never calls a stale
                    // callback or acts on an old state.
                    val click = remember(row, actions) { {
                        when (row.state) {
                            RowState.NotDownloaded, RowState.Failed -> actions.onDownload(row.id)
                            RowState.Downloading -> actions.onCancel(row.id)
                            RowState.Installed -> actions.onUse(row.id)
                            RowState.Active -> Unit
                        }
                    } }
                    IconButton(onClick = click) {
                        Icon(painterResource(icon), stringResource(label))
                    }
                }
                if (installed) {
                    val pin = remember(actions, row) { { actions.onTogglePinned(row.id) } }
                    // Delete is not done here; the row id is handed to onRequestDelete and the
                    // caller decides what follows.
                    val remove = remember(onRequestDelete, row) { { onRequestDelete(row.id) } }
                    ModelRowMenu(row, pin, remove)
                }
            }
        }
        // Only non-active rows get a divider, since the active row already stands apart as a card.
        if (!active) HorizontalDivider(Modifier.padding(horizontal = 10.dp), color = colors.outlineVariant)
    }
}

/**
 * Keeps its own open flag, remembered per row position, and picks the pin label and icon from
 * row.pinned, so one item both adds and removes quick access.
 */
@Composable
private fun ModelRowMenu(row: ModelRow, onPin: () -> Unit, onDelete: () -> Unit) {
    var open by remember { mutableStateOf(false) }
    val pinLabel = if (row.pinned) R.string.quick_access_remove else R.string.quick_access_add
    Box {
        val openMenu = remember { { open = true } }
        IconButton(onClick = openMenu) {
            Icon(painterResource(R.drawable.ic_catalog_more), stringResource(R.string.catalog_model_actions, row.name))
        }
        val dismiss = remember { { open = false } }
        DropdownMenu(expanded = open, onDismissRequest = dismiss) {
            // Each item clears open before running its callback, so the menu closes even when the
            // callback changes the row list.
            DropdownMenuItem(
                text = { Text(stringResource(pinLabel)) },
                onClick = { open = false; onPin() },
                leadingIcon = {
                    Icon(painterResource(if (row.pinned) R.drawable.ic_close else R.drawable.ic_check), contentDescription = null)
                },
            )
            DropdownMenuItem(
                text = { Text(stringResource(R.string.remove_action)) },
                onClick = { open = false; onDelete() },
            )
        }
    }
}
