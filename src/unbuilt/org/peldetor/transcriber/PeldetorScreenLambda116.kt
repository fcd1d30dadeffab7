/*
 * Stores the inputs of screenBody as one object that acts as a composable lambda with no
 * parameters: UI state, two plugins, dock tabs, recording and transcription UI objects, many
 * callbacks and four integers. When Compose runs it, invoke hands every stored value to screenBody
 * unchanged. This class adds no logic of its own, so all behavior lives in screenBody. All
 * properties are read-only vals fixed at construction, so each run sees the values captured when
 * the instance was created.
 */
package org.peldetor.transcriber

import androidx.compose.runtime.Composable

/**
 * Composable content that forwards the captured screen state, plugins and
 * callbacks to [screenBody].
 */
class PeldetorScreenLambda116(
    val state: PeldetorUiState,
    val actions: Actions,
    val filter: ModelCatalogFilter,
    val onFilter: (Any?) -> Any?,
    val isLoading: Boolean,
    val isEnabled: Boolean,
    val onBack: () -> Any?,
    val onForward: () -> Any?,
    val sherpaPlugin: SherpaPlugin,
    val endpointPlugin: EndpointPlugin,
    val onRefresh: () -> Any?,
    val rowContent: (Any?, Any?, Any?, Any?, Any?) -> Any?,
    val onStart: () -> Any?,
    val onStop: () -> Any?,
    val onPause: () -> Any?,
    val onResume: () -> Any?,
    val onLanguage: (Any?) -> Any?,
    val onModel: (Any?) -> Any?,
    val onFormat: (Any?) -> Any?,
    val onSpeed: (Any?) -> Any?,
    val onDelete: (Any?) -> Any?,
    val onExport: (Any?) -> Any?,
    val onLimit: (Any?) -> Any?,
    val onTitle: (Any?) -> Any?,
    val isRecording: Boolean,
    val onChange: (Any?) -> Any?,
    val isBusy: Boolean,
    val onSelect: (Any?) -> Any?,
    val tabs: DockTabs,
    val onTabSelected: (Any?) -> Any?,
    val onOpen: () -> Any?,
    val onShare: () -> Any?,
    val onCopy: () -> Any?,
    val onSave: () -> Any?,
    val onCancel: () -> Any?,
    val onDone: () -> Any?,
    val transcribeUi: TranscribeUi,
    val recordingUi: RecordingUi,
    val count: Int,
    val index: Int,
    val offset: Int,
    val limit: Int
) : @Composable () -> Unit {

    @Composable
    override operator fun invoke(): Unit = screenBody(
        state = state,
        actions = actions,
        filter = filter,
        onFilter = onFilter,
        isLoading = isLoading,
        isEnabled = isEnabled,
        onBack = onBack,
        onForward = onForward,
        sherpaPlugin = sherpaPlugin,
        endpointPlugin = endpointPlugin,
        onRefresh = onRefresh,
        rowContent = rowContent,
        onStart = onStart,
        onStop = onStop,
        onPause = onPause,
        onResume = onResume,
        onLanguage = onLanguage,
        onModel = onModel,
        onFormat = onFormat,
        onSpeed = onSpeed,
        onDelete = onDelete,
        onExport = onExport,
        onLimit = onLimit,
        onTitle = onTitle,
        isRecording = isRecording,
        onChange = onChange,
        isBusy = isBusy,
        onSelect = onSelect,
        tabs = tabs,
        onTabSelected = onTabSelected,
        onOpen = onOpen,
        onShare = onShare,
        onCopy = onCopy,
        onSave = onSave,
        onCancel = onCancel,
        onDone = onDone,
        transcribeUi = transcribeUi,
        recordingUi = recordingUi,
        count = count,
        index = index,
        offset = offset,
        limit = limit,
    )
}
