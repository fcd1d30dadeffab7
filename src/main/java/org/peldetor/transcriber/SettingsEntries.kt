package org.peldetor.transcriber

import android.os.Build
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** One settings row: a glyph, a title and a subtitle, with an optional control at the end. */
@Composable
private fun EntryRow(
    icon: String,
    title: String,
    sub: String?,
    onClick: (() -> Unit)?,
    trailing: @Composable () -> Unit = {},
) {
    Row(
        Modifier.fillMaxWidth().let { if (onClick != null) it.clickable(onClick = onClick) else it }
            .padding(horizontal = 4.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(icon, fontSize = 22.sp, modifier = Modifier.width(40.dp))
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            if (sub != null) Text(sub, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        trailing()
    }
}

/** A settings row with a switch; the whole row toggles it too. */
@Composable
fun KeyboardToggleEntry(enabled: Boolean, onToggle: (Boolean) -> Unit, titleRes: Int, subRes: Int, icon: String = "•") {
    EntryRow(icon, stringResource(titleRes), stringResource(subRes), { onToggle(!enabled) }) {
        TactileSwitch(checked = enabled, onCheckedChange = onToggle)
    }
}

@Composable
fun LanguageEntry(onPickLanguage: () -> Unit) =
    EntryRow("🌐", stringResource(R.string.lang_entry_title), stringResource(R.string.lang_entry_sub), onPickLanguage)

@Composable
fun DictionaryEntry(enabled: Boolean, onOpenDictionary: () -> Unit) =
    EntryRow("📖", stringResource(R.string.dict_entry_title), if (enabled) stringResource(R.string.live_stats_entry_on) else null, onOpenDictionary)

@Composable
fun LiveStatsEntry(enabled: Boolean, onLiveStats: (Boolean) -> Unit) =
    KeyboardToggleEntry(enabled, onLiveStats, R.string.live_stats_entry_title, R.string.live_stats_entry_sub, "⏱")

@Composable
fun KeyboardStatsEntry(state: PeldetorUiState, onKeyboardStats: (Boolean) -> Unit) =
    KeyboardToggleEntry(state.keyboardStats, onKeyboardStats, R.string.ime_stats_title, R.string.ime_stats_sub, "⌨")

@Composable
fun KeyboardAutoListenEntry(enabled: Boolean, onKeyboardAutoListen: (Boolean) -> Unit) =
    KeyboardToggleEntry(enabled, onKeyboardAutoListen, R.string.keyboard_auto_listen_title, R.string.keyboard_auto_listen_sub, "🎙")

/** Skip silence: the switch is off while the engine has no VAD, and shows the VAD download. */
@Composable
fun SkipSilenceEntry(state: PeldetorUiState, onSkipSilence: (Boolean) -> Unit) {
    val sub = when {
        !state.vadSupported -> R.string.vad_entry_unsupported
        state.vadProgress >= 0 -> R.string.vad_entry_downloading
        else -> R.string.vad_entry_sub
    }
    EntryRow("🤫", stringResource(R.string.vad_entry_title), stringResource(sub), null) {
        TactileSwitch(checked = state.skipSilence, onCheckedChange = onSkipSilence, enabled = state.vadSupported)
    }
}

@Composable
fun KeyboardHeightEntry(height: KeyboardHeight, onKeyboardHeight: (KeyboardHeight) -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        EntryRow("↕", stringResource(R.string.keyboard_height), null, null)
        Row(Modifier.padding(start = 40.dp)) {
            KeyboardHeight.entries.forEach { h ->
                val label = when (h) {
                    KeyboardHeight.COMPACT -> R.string.keyboard_height_compact
                    KeyboardHeight.STANDARD -> R.string.keyboard_height_standard
                    KeyboardHeight.TALL -> R.string.keyboard_height_tall
                }
                FilterChip(
                    selected = h == height,
                    onClick = { onKeyboardHeight(h) },
                    label = { Text(stringResource(label)) },
                    modifier = Modifier.padding(end = 8.dp),
                )
            }
        }
    }
}

@Composable
fun ChangelogEntry(onOpenChangelog: () -> Unit) =
    EntryRow("✨", stringResource(R.string.whats_new_entry_title), stringResource(R.string.whats_new_entry_sub), onOpenChangelog)

@Composable
fun BenchmarkEntry(runs: List<BenchmarkRun>, onOpenBenchmarks: () -> Unit) =
    EntryRow("📊", stringResource(R.string.benchmark_history), runs.size.toString(), onOpenBenchmarks)

/** The dock tab row; tapping it opens the reorder list in a dialog, which bounds its height. */
@Composable
fun DockTabsEntry(dockTabs: DockTabs, onDockTabs: (DockTabs) -> Unit) {
    var open by remember { mutableStateOf(false) }
    EntryRow("▦", stringResource(R.string.dock_tabs), stringResource(R.string.dock_tabs_sub), { open = true })
    if (!open) return
    AlertDialog(
        onDismissRequest = { open = false },
        title = { Text(stringResource(R.string.dock_tabs)) },
        text = { Column { DockTabReorderList(dockTabs, onDockTabs) } },
        confirmButton = { TactileTextButton(onClick = { open = false }) { Text(stringResource(R.string.action_close)) } },
    )
}

/** The app theme row; its dialog picks the mode and, on Android 12+, Material You colours. */
@Composable
fun ThemeEntry(mode: AppThemeMode, materialYou: Boolean, onMode: (AppThemeMode) -> Unit, onMaterialYou: (Boolean) -> Unit) {
    var open by remember { mutableStateOf(false) }
    EntryRow("◐", stringResource(R.string.app_theme), stringResource(themeLabel(mode)), { open = true })
    if (!open) return
    AlertDialog(
        onDismissRequest = { open = false },
        title = { Text(stringResource(R.string.app_theme)) },
        text = {
            Column {
                AppThemeMode.entries.forEach { m ->
                    Row(Modifier.fillMaxWidth().clickable { open = false; onMode(m) }, verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(m == mode, { open = false; onMode(m) })
                        Text(stringResource(themeLabel(m)))
                    }
                }
                if (usesMaterialYou(true, Build.VERSION.SDK_INT)) {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text(stringResource(R.string.theme_material_you), Modifier.weight(1f))
                        TactileSwitch(materialYou, onMaterialYou)
                    }
                }
            }
        },
        confirmButton = { TactileTextButton(onClick = { open = false }) { Text(stringResource(R.string.action_close)) } },
    )
}

private fun themeLabel(mode: AppThemeMode): Int = when (mode) {
    AppThemeMode.SYSTEM -> R.string.theme_system
    AppThemeMode.LIGHT -> R.string.theme_light
    AppThemeMode.DARK -> R.string.theme_dark
    AppThemeMode.BLACK -> R.string.theme_black
}
