/*
 * Composable root of the UI that gets the shared PeldetorViewModel, refreshes it each time the
 * screen resumes, and collects its three state flows. It then shows either the about screen or the
 * main screen. Every user action on the main screen is routed to a view model method, so the view
 * model holds all app state and this code only wires it in.
 */
package org.peldetor.transcriber

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel

internal object PeldetorApp {

    /**
     * JvmStatic exposes invoke as a static method to Java callers as well as to Kotlin.
     */
    @JvmStatic
    @Composable
    fun invoke () {
        // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so
        // recompositions and configuration changes reuse the same view model.
        val viewModel = viewModel<PeldetorViewModel>()

        // Refresh the view model whenever the screen comes back to the foreground.
        val lifecycleOwner = LocalLifecycleOwner.current
        // Keyed on lifecycleOwner: if the owner changes, the old observer is disposed and a new
        // one is attached to the new lifecycle.
        DisposableEffect(lifecycleOwner) {
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_RESUME) viewModel.refresh()
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            // Removing the observer on dispose stops refresh from being called after this
            // composable leaves composition.
            onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
        }

        // Each collectAsState triggers recomposition when its flow emits, so the screen tracks the
        // view model state as it changes.
        val state by viewModel.state.collectAsState()
        val recordingState by viewModel.recording.collectAsState()
        val transcriptionState by viewModel.transcription.collectAsState()

        // rememberSaveable keeps the about toggle across configuration changes, unlike a plain
        // remember.
        var showAbout by rememberSaveable { mutableStateOf(false) }
        if (showAbout) {
            // The BackHandler is only composed while the about screen is shown. Back then returns
            // to the main screen, and at other times back is handled as usual.
            BackHandler { showAbout = false }
            AboutScreen (
                onBack = { showAbout = false },
            )
        } else {
            // The plugins come from the SherpaPlugins and EndpointPlugins objects, not the view
            // model. The benchmark runs are taken from the same collected state.
            PeldetorScreen (
                state = state,
                onPickModel = viewModel::download,
                onCancelDownload = viewModel::cancelDownload,
                onUseBundled = viewModel::useBundled,
                onUseSherpa = viewModel::useSherpa,
                onPickSherpaModel = viewModel::pickSherpaModel,
                onCancelSherpa = viewModel::cancelSherpa,
                onSelectModel = viewModel::selectModel,
                onSelectSherpaModel = viewModel::selectSherpaModel,
                onSetECAPA = viewModel::setECAPA,
                onSetSherpaLanguage = viewModel::setSherpaLanguage,
                onSetVerbatim = viewModel::setVerbatim,
                onSetOutputFormat = viewModel::setOutputFormat,
                onSetRecordSentences = viewModel::setRecordSentences,
                onOpenDefaultRecordingsFolder = viewModel::openDefaultRecordingsFolder,
                onTranscribeAudio = viewModel::transcribeAudioFile,
                onStartRecording = viewModel::startRecording,
                onStopRecording = viewModel::stopRecording,
                sherpaPlugin = SherpaPlugins.plugin,
                endpointPlugin = EndpointPlugins.plugin,
                onTranscribeSample = viewModel::transcribeSample,
                recording = recordingState,
                onStartLiveSession = viewModel::startLiveSession,
                onStopLiveSession = viewModel::stopLiveSession,
                onResumeLiveSession = viewModel::resumeLiveSession,
                transcriptionDraft = transcriptionState,
                onDraftName = viewModel::setTranscriptionName,
                onDraftFolder = viewModel::setTranscriptionFolder,
                onSetOutputLanguage = viewModel::setOutputLanguage,
                onSaveTranscription = viewModel::saveTranscription,
                onDiscardTranscription = viewModel::discardTranscription,
                onRenameTranscription = viewModel::renameTranscription,
                onSetTranscriptionFavorite = viewModel::setTranscriptionFavorite,
                onUpdateTranscriptionSummary = viewModel::updateSummary,
                onCreateFolder = viewModel::createFolder,
                onRenameFolder = viewModel::renameFolder,
                benchmark = state.benchmarkRuns,
                onAbout = { showAbout = true },
            )
        }
    }
}
