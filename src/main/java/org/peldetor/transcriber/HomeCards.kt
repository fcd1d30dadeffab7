/*
 * Cards of the home tab: the active-model status, the first-run nudge and the quick-access model.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Shows the active model (or endpoint) and the last status message. */
@Composable
fun StatusCard(state: PeldetorUiState, onOpenSettings: () -> Unit, onSwitchModel: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    // A non-null remoteHost switches every label in the card from the model wording to the
    // endpoint wording.
    val remote = state.remoteHost != null
    Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Column(Modifier.padding(16.dp)) {
            Text(stringResource(if (remote) R.string.active_endpoint else R.string.active_model), color = cs.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
            // With no active model or endpoint, a "none" text is shown instead of a name.
            Text(
                state.activeName ?: stringResource(if (remote) R.string.no_active_endpoint else R.string.no_active_model),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )
            Text(stringResource(if (remote) R.string.privacy_remote else R.string.privacy_short), color = cs.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            // The status box appears only for a non-blank message; statusError decides how it is
            // styled.
            if (state.statusMsg.isNotBlank()) StatusBox(state.statusMsg, state.statusError)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TactileTextButton(onSwitchModel) { Text(stringResource(R.string.switch_model_title)) }
                TactileTextButton(onOpenSettings) { StatusCardLabel(cs)(this) }
            }
        }
    }
}

/** First-run card: offers the recommended model's download and, if given, a way to Settings. */
@Composable
fun NudgeCard(state: PeldetorUiState, actions: Actions, onOpenSettings: (() -> Unit)? = null) {
    val remote = state.remoteHost != null
    // The first standard model marked recommended is offered; when there is none, no download
    // control is shown.
    val recommended = state.standard.firstOrNull { it.recommended }
    Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Column(Modifier.padding(16.dp)) {
            Text(stringResource(R.string.setup_transcription), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Text(stringResource(if (remote) R.string.nudge_remote_body else R.string.nudge_body), style = MaterialTheme.typography.bodyMedium)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
                // The download is only offered in local mode; with an endpoint configured, only
                // the body text changes.
                if (!remote && recommended != null) {
                    if (recommended.state == RowState.Downloading) {
                        // During the download the button is replaced by a percentage, and a
                        // negative progress value shows as 0%.
                        Text(stringResource(R.string.downloading_pct, recommended.progress.coerceAtLeast(0)), style = MaterialTheme.typography.bodySmall)
                    } else {
                        TactileTextButton({ actions.onDownload(recommended.id) }) {
                            Text(stringResource(R.string.download_named_size, recommended.name, recommended.sizeMb))
                        }
                    }
                }
                // The Settings button appears only when the caller passes a callback.
                if (onOpenSettings != null) {
                    TactileTextButton(onOpenSettings) { Text(stringResource(R.string.nav_settings)) }
                }
            }
        }
    }
}

/** A pinned model on the home tab with the one action its state allows. */
@Composable
fun QuickModelCard(row: ModelRow, actions: Actions) {
    val cs = MaterialTheme.colorScheme
    val active = row.state == RowState.Active
    Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp, top = 8.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(row.name, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
                // The percentage is shown only while downloading with progress 0 or above;
                // otherwise the size is shown, e.g. progress -1 shows the size in MB.
                Text(
                    if (row.state == RowState.Downloading && row.progress >= 0) stringResource(R.string.downloading_pct, row.progress)
                    else stringResource(R.string.size_mb, row.sizeMb),
                    color = cs.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The active model shows a pill and no button, since it needs no action.
            if (active) {
                Text(stringResource(R.string.active_pill), color = cs.primary, fontWeight = FontWeight.Bold, modifier = Modifier.padding(12.dp))
            } else {
                // Not downloaded gets Download, failed gets Retry, downloading gets Cancel and any
                // other state gets Use.
                val label = when (row.state) {
                    RowState.NotDownloaded -> R.string.action_download
                    RowState.Failed -> R.string.action_retry
                    RowState.Downloading -> R.string.action_cancel
                    else -> R.string.action_use
                }
                TactileTextButton({
                    // This branch must match the label choice above: download for not downloaded
                    // or failed, cancel while downloading, use otherwise.
                    when (row.state) {
                        RowState.NotDownloaded, RowState.Failed -> actions.onDownload(row.id)
                        RowState.Downloading -> actions.onCancel(row.id)
                        else -> actions.onUse(row.id)
                    }
                }) { Text(stringResource(label)) }
            }
        }
    }
}
