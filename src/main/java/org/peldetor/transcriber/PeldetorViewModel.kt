/*
 * Holds the main screen's state as one immutable snapshot that build assembles from preferences,
 * stores, plug-ins and download progress, and replaces whole on each refresh. Changes to
 * downloads, transcript history or the benchmark gate trigger that rebuild automatically, and most
 * actions that alter stored data call refresh themselves. Recording and transcription progress are
 * passed straight through from their process-wide flows. The sample self-test keeps its last
 * result in a field that build reads, so its outcome reaches the status line only when a later
 * rebuild happens.
 */
package org.peldetor.transcriber

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Screen state for MainActivity. Work is delegated to the process-wide objects
 * ([TranscriptionRun], [RecordingForegroundService], [ModelDownloads], [ModelManager]).
 * Handlers for plug-in features with no backing in this build do nothing.
 */
class PeldetorViewModel(application: Application) : AndroidViewModel(application) {
    private val app get() = getApplication<Application>()
    /**
     * Written from the IO coroutine in transcribeSample and read by build, so it is marked
     * volatile to make the new result visible to whichever thread rebuilds next.
     */
    @Volatile private var selfTest: SelfTestResult? = null
    private val _state = MutableStateFlow(build())
    val state: StateFlow<PeldetorUiState> = _state
    val recording: StateFlow<RecordingUi?> = RecordingForegroundService.state
    val transcription: StateFlow<TranscribeUi?> = TranscriptionRun.state

    init {
        viewModelScope.launch {
            // The flow values are ignored and only used as triggers. combine emits only after each
            // of the three flows has produced a value, then again on any later emission from any
            // of them.
            combine(ModelDownloads.state, TranscriptionRun.historyUpdates, BenchmarkBatchGate.state) { _, _, _ -> }.collect { refresh() }
        }
    }

    fun refresh() {
        _state.value = build()
    }

    private fun build(): PeldetorUiState {
        val c = app
        val downloads = ModelDownloads.state.value
        val sherpa = SherpaPlugins.plugin
        val active = ModelManager.activeDisplayName(c)
        // The download status takes precedence over the self-test result for both the message and
        // the error flag, so a self-test outcome is hidden while a download status exists.
        return PeldetorUiState(
            firstRun = active == null,
            activeName = active,
            standard = ModelManager.standardRows(c, downloads),
            sherpaRows = sherpa?.modelRows(c, sherpa.selectedId(c)).orEmpty(),
            sherpaBusy = false,
            custom = ModelManager.customRows(c, downloads),
            statusMsg = downloads.status?.message ?: selfTest?.message.orEmpty(),
            statusError = downloads.status?.error ?: (selfTest?.failed == true),
            skipSilence = ModelManager.skipSilence(c),
            vadSupported = ModelManager.vadSupported(c),
            liveStats = ModelManager.liveStats(c),
            keyboardStats = ModelManager.keyboardStats(c),
            keyboardAutoListen = ModelManager.keyboardAutoListen(c),
            keyboardKeepOpen = ModelManager.keyboardKeepOpen(c),
            keyboardDeleteWords = ModelManager.keyboardDeleteWords(c),
            keyboardHeight = ModelManager.keyboardHeight(c),
            keyboardUsage = ModelManager.keyboardUsage(c),
            keyboardLayouts = KeyboardLayouts.settings(c),
            vadProgress = downloads.vadPercent,
            dictionaryEnabled = Dictionary.file(c).exists(),
            benchmarkRuns = BenchmarkStore.load(c),
            benchmarkBatch = BenchmarkBatchGate.state.value,
            benchmarkModelCount = ModelManager.installedCount(c),
            history = TranscriptHistory.load(c),
            pinnedIds = ModelManager.pinnedIds(c),
            remoteHost = null,
        )
    }

    fun download(id: String) {
        // An unknown id yields null from ModelManager.model, so nothing is downloaded.
        ModelManager.model(app, id)?.let { ModelDownloads.model(app, it, activate = true, label = it.displayName) }
    }

    fun cancelDownload(id: String) = ModelDownloads.cancel(id)

    fun useBundled() = selectModel(ModelManager.BUNDLED)

    fun selectModel(id: String) {
        ModelManager.setActive(app, id)
        refresh()
    }

    // Sherpa, ECAPA, verbatim, live sessions, folders and summaries: the plug-in
    // interfaces offer no entry point for these, so they do nothing in this build.
    fun useSherpa() {}
    fun pickSherpaModel(id: String) {}
    fun cancelSherpa() {}
    fun selectSherpaModel(id: String) {}
    fun setECAPA(enabled: Boolean) {}
    fun setSherpaLanguage(language: String) {}
    fun setVerbatim(enabled: Boolean) {}
    fun setRecordSentences(enabled: Boolean) {}
    fun startLiveSession() {}
    fun stopLiveSession() {}
    fun resumeLiveSession() {}
    fun setTranscriptionName(name: String) {}
    fun setTranscriptionFolder(folder: String) {}
    fun setOutputLanguage(language: String) {}
    fun setTranscriptionFavorite(id: String, favorite: Boolean) {}
    fun updateSummary(id: String, summary: String) {}
    fun createFolder(name: String) {}
    fun renameFolder(from: String, to: String) {}

    /** Transcribes the bundled sample with the active model; the outcome shows as the status line. */
    fun transcribeSample() {
        val c = app
        // Returns early with an error status when no model is active, so no coroutine is started.
        if (ModelManager.activeDisplayName(c) == null) return showSelfTest(SelfTestResult(c.getString(R.string.status_selftest_needs_model), true))
        // The running message is shown at once, and the coroutine later replaces it with the
        // outcome.
        showSelfTest(SelfTestResult(c.getString(R.string.status_running_selftest), false))
        viewModelScope.launch(Dispatchers.IO) {
            // The fallbacks apply in order. An active Sherpa model gives its notice only, then the
            // local-models plugin's self-test is used, and only if both give null is the built-in
            // engine run. A failed cast or a thrown exception is caught and reported as a failure.
            // Blank text also counts as a failure, with only a trailing space after the message.
            val result = SherpaPlugins.plugin?.takeIf { it.hasActiveModel(c) }?.let { SelfTestResult(it.selfTestNotice(c), false) }
                ?: LocalModelsPlugins.plugin?.selfTest(c)
                ?: runCatching { (TranscriptionEngine.get(c) as TinyAsrTranscriptionEngine).verifySample() }.fold(
                    { text -> SelfTestResult(c.getString(if (text.isBlank()) R.string.status_selftest_failed else R.string.status_selftest_ok) + " " + text, text.isBlank()) },
                    { e -> SelfTestResult(c.getString(R.string.status_selftest_failed) + " " + e.message.orEmpty(), true) },
                )
            // Runs on the IO dispatcher, so refresh and the state update also happen off the main
            // thread here.
            showSelfTest(result)
        }
    }

    private fun showSelfTest(result: SelfTestResult) {
        selfTest = result
        refresh()
    }

    fun setOutputFormat(format: TranscriptFormat) = TranscriptionRun.setFormat(format)

    /** Opens the system file browser at the Music folder, where recordings are kept. */
    fun openDefaultRecordingsFolder() {
        // Builds the root URI of primary external storage. If no activity can handle it,
        // runCatching silently drops the failure. The new-task flag is needed because the activity
        // starts from the application context.
        val root = DocumentsContract.buildRootUri("com.android.externalstorage.documents", "primary")
        runCatching {
            app.startActivity(Intent(Intent.ACTION_VIEW, root).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /** Transcribes the picked files one after another. */
    fun transcribeAudioFile(uris: List<Uri>) {
        val denoise = SherpaPlugins.plugin != null && ModelManager.fileDenoiseDefault(app)
        // Each file is labelled by its last path segment, or by the whole URI string when it has
        // none.
        TranscriptionRun.startFiles(app, uris.map { it to (it.lastPathSegment ?: it.toString()) }, denoise = denoise)
    }

    fun startRecording() = RecordingForegroundService.start(app)

    fun stopRecording() = RecordingForegroundService.stop()

    /**
     * Keeps the shown transcript in history and clears it from the screen. A run or recording with
     * text is kept when it ends, so only a transcript that history does not hold yet is saved.
     */
    fun saveTranscription() {
        // Saves only if no history entry already has both the same file name and the same text,
        // which avoids a duplicate of a run that was stored when it ended.
        TranscriptionRun.state.value
            ?.takeIf { shown -> TranscriptHistory.load(app).none { it.fileName == shown.fileName && it.text == shown.text } }
            ?.let { TranscriptHistory.save(app, it) }
        // Dismisses even when nothing was saved, so the screen is cleared either way.
        TranscriptionRun.dismiss(app)
        refresh()
    }

    fun discardTranscription() {
        // A running job is cancelled, while a finished one is only dismissed.
        if (TranscriptionRun.state.value?.running == true) TranscriptionRun.cancel(app) else TranscriptionRun.dismiss(app)
    }

    fun renameTranscription(id: String, title: String) {
        TranscriptHistory.rename(app, id, title)
        refresh()
    }
}
