/*
 * Gathers everything screenOverlay needs and exposes it as a composable lambda with no parameters.
 * That covers the UI state, two plugins, recording and transcription UI objects, a content Uri, a
 * list of items, many callbacks and five integers. On each composition invoke passes all stored
 * values straight through, so the object holds no state beyond what it was built with and makes no
 * decisions. The callbacks take between zero and five Any? arguments and return Any?, so
 * mismatched argument types surface only inside screenOverlay or the callbacks, not here.
 */
package org.peldetor.transcriber

import android.net.Uri
import androidx.compose.runtime.Composable

/**
 * Composable content that forwards the captured screen state, plugins,
 * callbacks and items to [screenOverlay].
 */
class PeldetorScreenLambda45(
    val state: PeldetorUiState,
    val onTitleChange: (Any?) -> Any?,
    val onNameChange: (Any?) -> Any?,
    val onPathChange: (Any?) -> Any?,
    val onLanguageChange: (Any?) -> Any?,
    val onModelChange: (Any?) -> Any?,
    val onMerge: (Any?, Any?) -> Any?,
    val onCompare: (Any?, Any?) -> Any?,
    val onReset: () -> Any?,
    val onSort: (Any?, Any?) -> Any?,
    val onRefresh: () -> Any?,
    val onUrlChange: (Any?) -> Any?,
    val onKeyChange: (Any?) -> Any?,
    val onToggle: (Any?) -> Any?,
    val onIndex: (Any?) -> Any?,
    val onDismiss: (Any?) -> Any?,
    val onConfirm: (Any?) -> Any?,
    val onAccept: (Any?) -> Any?,
    val onReject: (Any?) -> Any?,
    val rowContent: (Any?, Any?, Any?) -> Any?,
    val headerContent: (Any?, Any?, Any?, Any?, Any?) -> Any?,
    val sherpaPlugin: SherpaPlugin,
    val endpointPlugin: EndpointPlugin,
    val onStart: () -> Any?,
    val recordingUi: RecordingUi,
    val onStop: () -> Any?,
    val onPause: () -> Any?,
    val onResume: () -> Any?,
    val transcribeUi: TranscribeUi,
    val footerContent: (Any?, Any?, Any?) -> Any?,
    val uri: Uri,
    val onUriPick: (Any?) -> Any?,
    val onOpenFile: () -> Any?,
    val onShareFile: () -> Any?,
    val onCopyText: (Any?) -> Any?,
    val onSaveText: (Any?) -> Any?,
    val onDeleteText: (Any?) -> Any?,
    val onBind: (Any?, Any?) -> Any?,
    val onClose: () -> Any?,
    val itemContent: (Any?, Any?, Any?) -> Any?,
    val onSelected: (Any?) -> Any?,
    val items: List<*>,
    val onNavigate: () -> Any?,
    val startIndex: Int,
    val endIndex: Int,
    val count: Int,
    val pageSize: Int,
    val maxLines: Int
) : @Composable () -> Unit {

    // Every captured value goes through by name with no change, and items is handed on as the same
    // List<*> reference. startIndex, endIndex, count, pageSize and maxLines are not range-checked
    // here, so any limits on them must be kept by the caller or by screenOverlay. The @Composable
    // mark is required when overriding a composable function type.
    @Composable
    override operator fun invoke(): Unit = screenOverlay(
        state = state,
        onTitleChange = onTitleChange,
        onNameChange = onNameChange,
        onPathChange = onPathChange,
        onLanguageChange = onLanguageChange,
        onModelChange = onModelChange,
        onMerge = onMerge,
        onCompare = onCompare,
        onReset = onReset,
        onSort = onSort,
        onRefresh = onRefresh,
        onUrlChange = onUrlChange,
        onKeyChange = onKeyChange,
        onToggle = onToggle,
        onIndex = onIndex,
        onDismiss = onDismiss,
        onConfirm = onConfirm,
        onAccept = onAccept,
        onReject = onReject,
        rowContent = rowContent,
        headerContent = headerContent,
        sherpaPlugin = sherpaPlugin,
        endpointPlugin = endpointPlugin,
        onStart = onStart,
        recordingUi = recordingUi,
        onStop = onStop,
        onPause = onPause,
        onResume = onResume,
        transcribeUi = transcribeUi,
        footerContent = footerContent,
        uri = uri,
        onUriPick = onUriPick,
        onOpenFile = onOpenFile,
        onShareFile = onShareFile,
        onCopyText = onCopyText,
        onSaveText = onSaveText,
        onDeleteText = onDeleteText,
        onBind = onBind,
        onClose = onClose,
        itemContent = itemContent,
        onSelected = onSelected,
        items = items,
        onNavigate = onNavigate,
        startIndex = startIndex,
        endIndex = endIndex,
        count = count,
        pageSize = pageSize,
        maxLines = maxLines,
    )
}
