package org.peldetor.transcriber

/**
 * Everything the transcriber screen renders, bundled into one value.
 */
data class PeldetorUiState(
    val firstRun: Boolean,
    val activeName: String?,
    val standard: List<ModelRow>,
    val sherpaRows: List<ModelRow>,
    val sherpaBusy: Boolean,
    val custom: List<ModelRow>,
    val statusMsg: String,
    val statusError: Boolean,
    val skipSilence: Boolean,
    val vadSupported: Boolean,
    val liveStats: Boolean,
    val keyboardStats: Boolean,
    val keyboardAutoListen: Boolean,
    val keyboardKeepOpen: Boolean,
    val keyboardDeleteWords: Boolean,
    val keyboardHeight: KeyboardHeight,
    val keyboardUsage: ModelManager.KeyboardUsage,
    val keyboardLayouts: KeyboardLayoutSettings,
    val vadProgress: Int,
    val dictionaryEnabled: Boolean,
    val benchmarkRuns: List<BenchmarkRun>,
    val benchmarkBatch: BenchmarkBatchState,
    val benchmarkModelCount: Int,
    val history: List<TranscriptHistory.Entry>,
    val pinnedIds: Set<String>,
    val remoteHost: String?,
)
