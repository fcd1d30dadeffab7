package org.peldetor.transcriber

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

// Tiny process-wide request channel for "open this tab": callers set
// `pendingTab` here and the UI consumes it. Backed by Compose state so
// readers recompose when a tab is requested.
object AppNav {
    var pendingTab by mutableStateOf<String?>(null)
        private set

    fun openTab(name: String) {
        pendingTab = name
    }

    /** Returns and clears the requested tab name, or null if none. */
    fun takePendingTab(): String? {
        // Clearing after the read means each request is consumed once; later calls return null
        // until openTab runs again.
        val t = pendingTab ?: return null
        pendingTab = null
        return t
    }
}
