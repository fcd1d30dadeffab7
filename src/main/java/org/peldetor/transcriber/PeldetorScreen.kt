/*
 * Draws the app's main screen: a bottom dock of tabs over one lazy list whose items depend on the
 * chosen tab, plus dialogs shown from flags held in composition state. Data comes in through
 * PeldetorUiState and callbacks. Settings kept outside the view model are written through changed,
 * which bumps settingsVersion so remembered reads repeat, then refreshes the view model. The
 * dock's visible tabs and their order live in their own preferences file. RangeDialog probes a
 * file's length and asks for a span, and TranscriptionCard shows the current run with its export
 * actions.
 */
package org.peldetor.transcriber

import android.app.Activity

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Dock preferences live in their own file under these two keys, apart from the models preferences.
 */
private const val DOCK_PREFS = "dock"
private const val DOCK_VISIBLE = "visible"
private const val DOCK_ORDER = "order"

/** Writes [text] into the document the user created; a failed write leaves it as it is. */
private fun writeText(context: Context, uri: Uri, text: String) {
    // A null stream skips the write, and runCatching keeps an exception from reaching the caller;
    // toByteArray encodes the text as UTF-8 on Android.
    runCatching { context.contentResolver.openOutputStream(uri)?.use { it.write(text.toByteArray()) } }
}

private fun loadDock(context: Context): DockTabs {
    val prefs = context.getSharedPreferences(DOCK_PREFS, Context.MODE_PRIVATE)
    // Both values are null before the dock was ever stored and are handed to DockTabs.fromStorage
    // as they are.
    return DockTabs.fromStorage(prefs.getStringSet(DOCK_VISIBLE, null), prefs.getString(DOCK_ORDER, null))
}

private fun storeDock(context: Context, tabs: DockTabs) {
    // Visible tabs are stored as a set of enum names and the order as the one string storeOrder
    // returns; loadDock reads the same two keys.
    context.getSharedPreferences(DOCK_PREFS, Context.MODE_PRIVATE).edit()
        .putStringSet(DOCK_VISIBLE, tabs.visible.map { it.name }.toSet())
        .putString(DOCK_ORDER, tabs.storeOrder())
        .apply()
}

/**
 * The tabbed main screen: Home, Record (history), Transcribe (the current run), Keyboard and
 * Settings, in the order the dock keeps. Settings that live in [ModelManager] are written there,
 * then the view model is refreshed.
 */
@Composable
fun PeldetorScreen(
    state: PeldetorUiState,
    onPickModel: (String) -> Unit,
    onCancelDownload: (String) -> Unit,
    onUseBundled: () -> Unit,
    onUseSherpa: () -> Unit,
    onPickSherpaModel: (String) -> Unit,
    onCancelSherpa: () -> Unit,
    onSelectModel: (String) -> Unit,
    onSelectSherpaModel: (String) -> Unit,
    onSetECAPA: (Boolean) -> Unit,
    onSetSherpaLanguage: (String) -> Unit,
    onSetVerbatim: (Boolean) -> Unit,
    onSetOutputFormat: (TranscriptFormat) -> Unit,
    onSetRecordSentences: (Boolean) -> Unit,
    onOpenDefaultRecordingsFolder: () -> Unit,
    onTranscribeAudio: (List<Uri>) -> Unit,
    onStartRecording: () -> Unit,
    onStopRecording: () -> Unit,
    sherpaPlugin: SherpaPlugin?,
    endpointPlugin: EndpointPlugin?,
    onTranscribeSample: () -> Unit,
    recording: RecordingUi?,
    onStartLiveSession: () -> Unit,
    onStopLiveSession: () -> Unit,
    onResumeLiveSession: () -> Unit,
    transcriptionDraft: TranscribeUi?,
    onDraftName: (String) -> Unit,
    onDraftFolder: (String) -> Unit,
    onSetOutputLanguage: (String) -> Unit,
    onSaveTranscription: () -> Unit,
    onDiscardTranscription: () -> Unit,
    onRenameTranscription: (String, String) -> Unit,
    onSetTranscriptionFavorite: (String, Boolean) -> Unit,
    onUpdateTranscriptionSummary: (String, String) -> Unit,
    onCreateFolder: (String) -> Unit,
    onRenameFolder: (String, String) -> Unit,
    benchmark: List<BenchmarkRun>,
    onAbout: () -> Unit,
) {
    val context = LocalContext.current
    // Read from storage once; the dock settings item later both replaces this state and stores it.
    var dock by remember { mutableStateOf(loadDock(context)) }
    // Saveable, so the chosen tab survives recreation, such as the one a theme change triggers.
    var tab by rememberSaveable { mutableStateOf(PeldetorTab.Home) }
    // Checked on every recomposition; a pending name matching no tab changes nothing.
    AppNav.takePendingTab()?.let { name -> PeldetorTab.entries.firstOrNull { it.name == name }?.let { tab = it } }
    // Settings kept in ModelManager change outside the view model; bumping this re-reads them.
    var settingsVersion by remember { mutableStateOf(0) }
    val viewModel = viewModel<PeldetorViewModel>()
    // The write runs first, so the bumped version and the refreshed view model both read the new
    // value.
    fun changed(write: () -> Unit) { write(); settingsVersion++; viewModel.refresh() }
    // A cancelled pick returns an empty list and keeps the current tab; otherwise all files go to
    // one call and the screen moves to Transcribe.
    val pickFiles = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        if (uris.isNotEmpty()) { onTranscribeAudio(uris); tab = PeldetorTab.Transcribe }
    }
    var rangeUri by remember { mutableStateOf<Uri?>(null) }
    // A cancelled pick stores null, which keeps RangeDialog hidden.
    val pickRange = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri -> rangeUri = uri }
    val pickBenchmark = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) BenchmarkBatchGate.start(context, uri, uri.lastPathSegment ?: uri.toString())
    }
    // The save result carries only a uri, so the text to write is put here just before saveText
    // launches.
    var pendingExport by remember { mutableStateOf("") }
    val saveText = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/plain")) { uri ->
        if (uri != null) writeText(context, uri, pendingExport)
    }
    // onDelete sends an id found among the sherpa rows to the plug-in and any other id to
    // TinyAsrAssets.delete, then refreshes.
    val actions = Actions(
        onDownload = onPickModel,
        onCancel = onCancelDownload,
        onUse = onSelectModel,
        onDelete = { id ->
            if (sherpaPlugin != null && state.sherpaRows.any { it.id == id }) sherpaPlugin.deleteModel(context, id) else TinyAsrAssets.delete(context)
            viewModel.refresh()
        },
        onAddUrl = {},
        onImport = { _, _ -> },
        onSelfTest = onTranscribeSample,
        onTogglePinned = { ModelManager.togglePinned(context, it); viewModel.refresh() },
    )
    val scope = rememberCoroutineScope()
    // The import runs on the IO dispatcher in the screen's scope; a failure goes to onError, and
    // the view model is refreshed either way. The lambda ends in Unit so the Job is not returned.
    val importSherpa = { id: String, name: String, languages: List<String>, files: Map<String, Uri>, onError: (Throwable) -> Unit ->
        scope.launch {
            runCatching { withContext(Dispatchers.IO) { sherpaPlugin!!.importModel(context, name, id, languages, files) } }.onFailure(onError)
            viewModel.refresh()
        }
        Unit
    }
    val showLanguages = remember { mutableStateOf(false) }
    var showDictionary by remember { mutableStateOf(false) }
    var showChangelog by remember { mutableStateOf(false) }
    var showBenchmarks by remember { mutableStateOf(false) }
    val showClearHistory = remember { mutableStateOf(false) }
    val colors = MaterialTheme.colorScheme
    val renameTargetId = remember { mutableStateOf<String?>(null) }
    var openEntry by remember { mutableStateOf<TranscriptHistory.Entry?>(null) }
    val deleteTarget = remember { mutableStateOf<String?>(null) }
    // A local copy, reset whenever state.history changes, so a delete or clear-all can drop
    // entries from view at once.
    var history by remember(state.history) { mutableStateOf(state.history) }
    val modelsExpanded = rememberSaveable { mutableStateOf(true) }
    var modelFilter by rememberSaveable { mutableStateOf(ModelCatalogFilter.All) }
    // Re-read only when settingsVersion changes.
    val fileDenoise = remember(settingsVersion) { ModelManager.fileDenoiseDefault(context) }

    Scaffold(
        bottomBar = {
            NavigationBar {
                // Only displayed tabs get a button; if tab is set to one the dock doesn't display,
                // its content still shows with no button selected.
                dock.displayed.forEach { t ->
                    NavigationBarItem(
                        selected = t == tab,
                        onClick = { tab = t },
                        icon = { Icon(painterResource(t.iconRes), contentDescription = null) },
                        label = { Text(stringResource(t.labelRes)) },
                        modifier = Modifier.testTag("peldetor/tab/${t.name}"),
                    )
                }
            }
        },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(16.dp)) {
            when (tab) {
                PeldetorTab.Home -> {
                    item(content = homeTabCardItem(state, actions, { tab = it }, { tab = PeldetorTab.Settings }))
                    if (state.statusMsg.isNotEmpty()) item { StatusBox(state.statusMsg, state.statusError) }
                    // Quick access lists pinned rows from the standard and custom lists; sherpa
                    // rows are not included.
                    val quick = (state.standard + state.custom).filter { it.pinned }
                    if (quick.isNotEmpty()) item { Text(stringResource(R.string.quick_access_title), Modifier.padding(top = 12.dp), style = MaterialTheme.typography.titleSmall) }
                    // Keyed by row id so each row keeps its item state as pins are added or
                    // removed.
                    items(quick.size, { quick[it].id }, itemContent = HomeTabItemContent(quick, actions))
                    item(content = HomeTabPickFileItem { pickFiles.launch(arrayOf("audio/*", "video/*")) })
                    item(content = pickRangeServiceItem { pickRange.launch(arrayOf("audio/*", "video/*")) })
                    item(content = HomeTabRecordItem { tab = PeldetorTab.Record })
                    item { ServiceCard("ℹ", stringResource(R.string.about), null, "peldetor/home/about", onAbout) }
                }
                PeldetorTab.Record -> {
                    item {
                        // Without a recording the card starts one; while one runs it stops it and
                        // moves to Transcribe.
                        if (recording == null) {
                            ServiceCard("🎙", stringResource(R.string.record_and_transcribe), stringResource(R.string.record_hint), "peldetor/record/start", onStartRecording)
                        } else {
                            ServiceCard("⏹", stringResource(R.string.action_stop), stringResource(R.string.recording), "peldetor/record/stop") {
                                onStopRecording(); tab = PeldetorTab.Transcribe
                            }
                        }
                    }
                    item { HistoryHeaderItem(colors, showClearHistory)(this) }
                    // Deleting removes the stored entry and then drops it from the local copy, so
                    // the list updates without waiting for new state.
                    items(history.size, { history[it].id }) { index ->
                        RecordTabHistoryItem(history, { openEntry = it }, renameTargetId) { id ->
                            TranscriptHistory.delete(context, id)
                            history = history.filter { it.id != id }
                        }(this, index)
                    }
                }
                PeldetorTab.Transcribe -> item {
                    TranscriptionCard(transcriptionDraft, onSaveTranscription, onDiscardTranscription, onSetOutputFormat, state.liveStats)
                }
                // The Keyboard tab gets changed as a function reference, so its writes bump
                // settingsVersion and refresh like the rest.
                PeldetorTab.Keyboard -> keyboardTab(state, settingsVersion, context, ::changed)
                PeldetorTab.Settings -> {
                    item { with(ModelsExplainerItem(colors)) { invoke() } }
                    item { with(ModelFilterItem(modelFilter) { modelFilter = it }) { invoke() } }
                    item { with(StandardHeaderItem(modelsExpanded)) { invoke() } }
                    // Only the standard rows are filtered here; the copy carries the filtered list
                    // into ModelRowItem.
                    val shown = state.copy(standard = state.standard.filter(modelFilter::matches))
                    // Collapsing hides the standard rows and their empty note; custom rows,
                    // filtered the same way, and the items below stay.
                    if (modelsExpanded.value) {
                        items(shown.standard.size, { shown.standard[it].id }) { with(ModelRowItem(shown, actions, deleteTarget)) { invoke(it) } }
                        if (shown.standard.isEmpty()) item { CatalogEmptyItem(colors)(this) }
                    }
                    items(state.custom.filter(modelFilter::matches), key = { it.id }) { row -> CompactModelRow(row, actions) { deleteTarget.value = it } }
                    if (sherpaPlugin != null) item { SherpaItem(sherpaPlugin, state, actions, { deleteTarget.value = it }, importSherpa)(this) }
                    if (state.statusMsg.isNotEmpty()) item { StatusBox(state.statusMsg, state.statusError) }
                    item { TactileTextButton(actions.onSelfTest) { Text(stringResource(R.string.run_self_test)) } }
                    // Turning silence skipping on before TinyAsrAssets is ready starts the
                    // detector download and stores nothing; turning it off, or on when ready,
                    // saves through changed.
                    item { SettingsTabSkipSilenceItem(state) { on -> if (on && !TinyAsrAssets.ready(context)) ModelDownloads.vad(context, sherpaPlugin != null) else changed { ModelManager.setSkipSilence(context, on) } }(this) }
                    // The denoise items appear only with the sherpa plug-in.
                    if (sherpaPlugin != null) {
                        item { SettingsTabDenoiseModelItem(sherpaPlugin)(this) }
                        item { SettingsTabFileDenoiseItem(fileDenoise) { on -> changed { ModelManager.setFileDenoiseDefault(context, on) } }(this) }
                    }
                    item { SettingsTabLiveStatsItem(state) { on -> changed { ModelManager.setLiveStats(context, on) } }(this) }
                    item { with(LanguageEntryItem(showLanguages)) { invoke() } }
                    item { SettingsTabDictionaryItem(state) { showDictionary = true }(this) }
                    item {
                        // Keyed on settingsVersion; a theme change recreates the activity, which
                        // rebuilds this anyway.
                        val prefs = remember(settingsVersion) { AppThemePreferences.get(context) }
                        // The theme is read once per activity, so a change recreates it.
                        ThemeEntry(AppThemePreferences.mode(prefs), prefs.getBoolean(AppThemePreferences.MATERIAL_YOU_KEY, false),
                            { m -> AppThemePreferences.set(context, m); (context as? Activity)?.recreate() },
                            { on -> AppThemePreferences.setMaterialYou(context, on); (context as? Activity)?.recreate() })
                    }
                    // The new dock is shown at once and stored for the next start.
                    item { SettingsTabDockTabsItem(dock) { dock = it; storeDock(context, it) }(this) }
                    item { with(BenchmarksItem(state) { showBenchmarks = true }) { invoke() } }
                    item { with(BenchmarkControlItem(state, transcriptionDraft, recording, { pickBenchmark.launch(arrayOf("audio/*", "video/*")) }, BenchmarkBatchGate::cancel)) { invoke() } }
                    // Batch status shows only after a batch has stopped and counted at least one
                    // file.
                    if (!state.benchmarkBatch.running && state.benchmarkBatch.total > 0) item { SettingsTabBatchStatusItem(state.benchmarkBatch)(this) }
                    item { with(ChangelogItem { showChangelog = true }) { invoke() } }
                    // Endpoint settings bump the version so remembered reads repeat, without
                    // refreshing the view model.
                    if (endpointPlugin != null) item { EndpointSettingsItem(endpointPlugin) { settingsVersion++ }(this) }
                }
            }
        }
    }

    if (showLanguages.value) {
        // null picks automatic detection; the choice is saved through changed and the dialog
        // closes.
        val choose = { code: String? -> changed { ModelManager.setLanguage(context, code) }; showLanguages.value = false }
        AlertDialog(
            onDismissRequest = { showLanguages.value = false },
            title = { Text(stringResource(R.string.your_language)) },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    TactileTextButton(onClick = { choose(null) }) { Text(stringResource(R.string.lang_auto)) }
                    LanguageCatalog.LANGUAGES.forEach { lang ->
                        TactileTextButton(onClick = { choose(lang.code) }) { Text(stringResource(lang.nameRes)) }
                    }
                }
            },
            confirmButton = { TactileTextButton(onClick = { showLanguages.value = false }) { Text(stringResource(R.string.action_close)) } },
        )
    }
    if (showDictionary) {
        val file = Dictionary.file(context)
        // Read when the dialog opens; closing drops the remembered text, so reopening reads the
        // file again.
        var text by remember { mutableStateOf(if (file.isFile) file.readText() else "") }
        // Saving blank text deletes the file instead of writing whitespace, and changed with an
        // empty write still bumps the version and refreshes.
        AlertDialog(
            onDismissRequest = { showDictionary = false },
            title = { Text(stringResource(R.string.dict_dialog_title)) },
            text = { OutlinedTextField(text, { text = it }, Modifier.fillMaxWidth().testTag("peldetor/dictionary/text")) },
            confirmButton = {
                TactileTextButton(onClick = {
                    if (text.isBlank()) file.delete() else file.writeText(text)
                    showDictionary = false
                    changed {}
                }) { Text(stringResource(R.string.action_save)) }
            },
            dismissButton = { TactileTextButton(onClick = { showDictionary = false }) { Text(stringResource(R.string.action_cancel)) } },
        )
    }
    if (showChangelog) {
        // The changelog is read from the raw resource once each time the dialog opens.
        val log = remember { context.resources.openRawResource(R.raw.changelog).bufferedReader().use { it.readText() } }
        AlertDialog(
            onDismissRequest = { showChangelog = false },
            title = { Text(stringResource(R.string.whats_new_title)) },
            text = { Text(log, Modifier.verticalScroll(rememberScrollState())) },
            confirmButton = { TactileTextButton(onClick = { showChangelog = false }) { Text(stringResource(R.string.action_close)) } },
        )
    }
    // Confirming deletes, clears the target, then calls changed with an empty write so remembered
    // reads and the view model catch up.
    deleteTarget.value?.let { id ->
        AlertDialog(
            onDismissRequest = { deleteTarget.value = null },
            title = { Text(stringResource(R.string.delete_model_q)) },
            confirmButton = { TactileTextButton(onClick = { actions.onDelete(id); deleteTarget.value = null; changed {} }) { Text(stringResource(R.string.action_delete)) } },
            dismissButton = { TactileTextButton(onClick = { deleteTarget.value = null }) { Text(stringResource(R.string.action_cancel)) } },
        )
    }
    // Shows only while the id matches an entry in the local copy, so a deleted entry opens
    // nothing; the field starts from the title or, with none, the file name.
    history.firstOrNull { it.id == renameTargetId.value }?.let { entry ->
        var title by remember(entry.id) { mutableStateOf(entry.title ?: entry.fileName) }
        AlertDialog(
            onDismissRequest = { renameTargetId.value = null },
            title = { Text(stringResource(R.string.history_rename_title)) },
            text = { OutlinedTextField(title, { title = it }) },
            confirmButton = { TactileTextButton(onClick = { onRenameTranscription(entry.id, title); renameTargetId.value = null }) { Text(stringResource(R.string.action_save)) } },
            dismissButton = { TactileTextButton(onClick = { renameTargetId.value = null }) { Text(stringResource(R.string.action_cancel)) } },
        )
    }
    if (showBenchmarks) BenchmarkHistoryDialog { showBenchmarks = false }
    if (showClearHistory.value) {
        // Confirming clears the stored history and empties the local copy at once.
        AlertDialog(
            onDismissRequest = { showClearHistory.value = false },
            title = { Text(stringResource(R.string.history_clear_title)) },
            text = { Text(stringResource(R.string.history_clear_message)) },
            confirmButton = {
                TactileTextButton(onClick = { TranscriptHistory.clearAll(context); history = emptyList(); showClearHistory.value = false }) {
                    ClearAllLabel(MaterialTheme.colorScheme)(this)
                }
            },
            dismissButton = { TactileTextButton(onClick = { showClearHistory.value = false }) { Text(stringResource(R.string.action_cancel)) } },
        )
    }
    // Transcribe passes the chosen span and the whole-file button passes null; either way the
    // dialog closes and the screen moves to Transcribe.
    rangeUri?.let { uri ->
        RangeDialog(uri, { rangeUri = null }) { range ->
            TranscriptionRun.startFiles(context, listOf(uri to (uri.lastPathSegment ?: uri.toString())), range)
            rangeUri = null
            tab = PeldetorTab.Transcribe
        }
    }
    openEntry?.let { entry ->
        AlertDialog(
            onDismissRequest = { openEntry = null },
            title = { Text(entry.title ?: entry.fileName) },
            text = { Text(entry.text, Modifier.verticalScroll(rememberScrollState())) },
            confirmButton = {
                Row {
                    // One save button per export format: that format's text goes into
                    // pendingExport before the picker opens, and the suggested name is the title
                    // or, with none, the file name without its last extension, so talk.m4a becomes
                    // talk followed by a dot and the format's extension.
                    entry.exportFormats().forEach { format ->
                        IconButton(onClick = {
                            pendingExport = entry.formatForExport(format).orEmpty()
                            saveText.launch("${entry.title ?: entry.fileName.substringBeforeLast('.')}.${format.extension}")
                        }) { HistoryEntrySaveIcon(format)() }
                    }
                    TactileTextButton(onClick = { openEntry = null }) { Text(stringResource(R.string.action_close)) }
                }
            },
        )
    }
}

/** Picks a span of [uri] to transcribe, start and end in seconds, with a preview player; or the whole file. */
@Composable
private fun RangeDialog(uri: Uri, onDismiss: () -> Unit, onTranscribe: (AudioRange?) -> Unit) {
    val context = LocalContext.current
    // Keyed by uri, so picking another file starts a new probe.
    var durationMs by remember(uri) { mutableStateOf<Long?>(null) }
    var probing by remember(uri) { mutableStateOf(true) }
    // Runs the probe off the main thread; a failing source or a missing or non-numeric duration
    // gives null.
    LaunchedEffect(uri) {
        durationMs = withContext(Dispatchers.IO) {
            runCatching {
                val retriever = MediaMetadataRetriever()
                try {
                    retriever.setDataSource(context, uri)
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
                } finally {
                    // Released in finally, also when setDataSource throws.
                    retriever.release()
                }
            }.getOrNull()
        }
        // Cleared after success and failure alike, so the probing note goes away either way.
        probing = false
    }
    var start by remember(uri) { mutableStateOf("0") }
    // Keyed on durationMs too, so once the probe ends this field resets to the length in seconds,
    // e.g. 83500 ms gives 83.5; an unknown length leaves it empty.
    var end by remember(uri, durationMs) { mutableStateOf(durationMs?.let { (it / 1000.0).toString() }.orEmpty()) }
    // Seconds become whole milliseconds by truncation, e.g. 1.2345 gives 1234; unparsable text
    // gives null.
    val startMs = start.toDoubleOrNull()?.let { (it * 1000).toLong() }
    val endMs = end.toDoubleOrNull()?.let { (it * 1000).toLong() }
    // Needs both values, a start of at least 0 and an end after the start; start 5 with end 5 is
    // invalid.
    val valid = startMs != null && endMs != null && startMs >= 0 && endMs > startMs
    // The confirm button is enabled only while valid, which is what lets it use both values with
    // !!; the dismiss button transcribes the whole file by passing null.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.transcribe_audio_range)) },
        text = {
            Column {
                if (probing) Text(stringResource(R.string.range_probing))
                OutlinedTextField(start, { start = it }, label = { Text(stringResource(R.string.range_start)) }, singleLine = true)
                OutlinedTextField(end, { end = it }, label = { Text(stringResource(R.string.range_end)) }, singleLine = true)
                // The preview gets 0 for any value that doesn't parse, along with the valid flag.
                FileAudioPreview(uri, (startMs ?: 0L) to (endMs ?: 0L), valid) {}
            }
        },
        confirmButton = {
            TactileTextButton(onClick = { onTranscribe(AudioRange(startMs!!, endMs!!)) }, enabled = valid) { Text(stringResource(R.string.range_transcribe_button)) }
        },
        dismissButton = { TactileTextButton(onClick = { onTranscribe(null) }) { Text(stringResource(R.string.range_whole_button)) } },
    )
}

/**
 * The current run: progress and stats while it runs, then its text or error, with the format
 * picker, copy, share and save-to-file, and keep or discard.
 */
@Composable
private fun TranscriptionCard(
    t: TranscribeUi?,
    onSave: () -> Unit,
    onDiscard: () -> Unit,
    onSetFormat: (TranscriptFormat) -> Unit,
    showStats: Boolean,
) {
    // With no run, a hint shows and nothing below is composed.
    if (t == null) {
        StatusBox(stringResource(R.string.pick_model_hint), false)
        return
    }
    val context = LocalContext.current
    val cs = MaterialTheme.colorScheme
    // The save callback reads current, so it writes the text showing when the result arrives,
    // including a format change made meanwhile.
    val current by rememberUpdatedState(t)
    val saveLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/plain")) { uri ->
        if (uri != null) writeText(context, uri, current.formatted)
    }
    Card(Modifier.fillMaxWidth().testTag("peldetor/transcription")) {
        Column(Modifier.padding(16.dp)) {
            Text(t.fileName, style = MaterialTheme.typography.titleMedium)
            if (t.running) {
                // A negative percent shows an indeterminate bar and the plain transcribing text.
                if (t.percent >= 0) {
                    Text(stringResource(R.string.transcribing_pct, t.percent))
                    // A percent of 42 gives 0.42.
                    LinearProgressIndicator(progress = { t.percent / 100f }, Modifier.fillMaxWidth())
                } else {
                    Text(stringResource(R.string.notif_transcribing))
                    LinearProgressIndicator(Modifier.fillMaxWidth())
                }
            }
            TranscriptionStats(t, showStats)
            t.error?.let { StatusBox(it, true) }
            // The format picker, text and actions appear only once there is text.
            if (t.text.isNotEmpty()) {
                Row(Modifier.padding(top = 8.dp)) {
                    TranscriptFormat.entries.forEach { f ->
                        Box(
                            Modifier.padding(end = 4.dp).background(if (f == t.format) cs.primary else cs.surfaceVariant, MaterialTheme.shapes.small)
                                .clickable { onSetFormat(f) },
                            content = { FormatPickerLabel(f, f == t.format, cs)() },
                        )
                    }
                }
                Text(t.formatted, Modifier.padding(vertical = 8.dp).testTag("peldetor/transcription/text"))
                FlowRow {
                    // TranscriptionActions is told whether the run has ended and gets the file
                    // name without its last extension.
                    with(TranscriptionActions(LocalClipboardManager.current, t, t.fileName.substringBeforeLast('.'), context, !t.running, saveLauncher)) { invoke() }
                }
            }
            Row {
                // Save shows only after a finished run without error; the other button cancels a
                // running job and closes a finished one.
                if (!t.running && t.error == null) TactileTextButton(onClick = onSave) { Text(stringResource(R.string.action_save)) }
                TactileTextButton(onClick = onDiscard) { Text(stringResource(if (t.running) R.string.action_cancel else R.string.action_close)) }
            }
        }
    }
}
