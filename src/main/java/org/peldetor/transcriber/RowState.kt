package org.peldetor.transcriber

/** Download and use state of one catalog row. */
enum class RowState {
    NotDownloaded,
    Failed,
    Downloading,
    Installed,
    Active,
}
