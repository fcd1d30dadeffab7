/*
 * Holds a fixed set of screen values and callbacks and replays them into lazyListContent whenever
 * a LazyListScope is supplied, so the class can be used wherever a (LazyListScope) -> Unit block
 * is expected. Every property is a read-only val set once at construction; nothing is recomputed
 * or changed here, so showing new state needs a new instance. The callbacks take and return Any?,
 * so any type checking of their arguments rests with lazyListContent and with the code that builds
 * this object.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ColorScheme

/**
 * Lazy list content of the main screen: forwards the captured state, plugins and
 * callbacks together with the list scope to [lazyListContent].
 */
class PeldetorScreenLambda115(
    val state: PeldetorUiState,
    val filter: ModelCatalogFilter,
    val showAdvanced: Boolean,
    val sherpaPlugin: SherpaPlugin,
    val endpointPlugin: EndpointPlugin,
    val isRecording: Boolean,
    val actions: Actions,
    val isEnabled: Boolean,
    val onFilterChange: (Any?) -> Any?,
    val tabs: DockTabs,
    val onTabSelected: (Any?) -> Any?,
    val scheme: ColorScheme,
    val onDismiss: () -> Any?,
    val onSearch: (Any?) -> Any?,
    val onClear: () -> Any?,
    val onSelect: (Any?) -> Any?,
    val rowContent: (Any?, Any?, Any?, Any?, Any?) -> Any?,
    val onStart: () -> Any?,
    val onStop: () -> Any?,
    val onPause: () -> Any?,
    val onResume: () -> Any?,
    val onSave: () -> Any?,
    val onCopy: () -> Any?,
    val transcribeUi: TranscribeUi,
    val recordingUi: RecordingUi,
    val onOpen: () -> Any?,
    val onShare: () -> Any?,
    val onRename: (Any?) -> Any?,
    val isBusy: Boolean,
    val onLanguage: (Any?) -> Any?,
    val onModel: (Any?) -> Any?,
    val onFormat: (Any?) -> Any?,
    val onSpeed: (Any?) -> Any?,
    val onDelete: (Any?) -> Any?,
    val onExport: (Any?) -> Any?,
    val onLimit: (Any?) -> Any?,
    val onRetry: () -> Any?,
    val onCancel: () -> Any?,
    val onDone: () -> Any?
) : (LazyListScope) -> Unit {

    /**
     * Each run passes every captured property under the same parameter name and adds the supplied
     * scope last. Adding or renaming a parameter of lazyListContent therefore means changing both
     * this call and the constructor together. The result is Unit, which matches the function type
     * this class implements.
     */
    override operator fun invoke(scope: LazyListScope): Unit = lazyListContent(
        state = state,
        filter = filter,
        showAdvanced = showAdvanced,
        sherpaPlugin = sherpaPlugin,
        endpointPlugin = endpointPlugin,
        isRecording = isRecording,
        actions = actions,
        isEnabled = isEnabled,
        onFilterChange = onFilterChange,
        tabs = tabs,
        onTabSelected = onTabSelected,
        scheme = scheme,
        onDismiss = onDismiss,
        onSearch = onSearch,
        onClear = onClear,
        onSelect = onSelect,
        rowContent = rowContent,
        onStart = onStart,
        onStop = onStop,
        onPause = onPause,
        onResume = onResume,
        onSave = onSave,
        onCopy = onCopy,
        transcribeUi = transcribeUi,
        recordingUi = recordingUi,
        onOpen = onOpen,
        onShare = onShare,
        onRename = onRename,
        isBusy = isBusy,
        onLanguage = onLanguage,
        onModel = onModel,
        onFormat = onFormat,
        onSpeed = onSpeed,
        onDelete = onDelete,
        onExport = onExport,
        onLimit = onLimit,
        onRetry = onRetry,
        onCancel = onCancel,
        onDone = onDone,
        scope = scope,
    )
}
