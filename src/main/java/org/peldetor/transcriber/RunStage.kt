package org.peldetor.transcriber

import androidx.annotation.StringRes

/** The phase a live run has reached. */
enum class RunStage(@StringRes val label: Int) {
    /**
     * Declaration order defines ordinal and compareTo; reordering changes any comparison between
     * stages.
     */
    Preparing(R.string.run_stats_preparing),
    Transcribing(R.string.run_stats_transcribing),
    Processing(R.string.run_stats_processing),
    Complete(R.string.run_stats_complete),
}
