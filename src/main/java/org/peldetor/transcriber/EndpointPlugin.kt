package org.peldetor.transcriber

import android.content.Context
import androidx.compose.runtime.Composable

/** The seam to the optional endpoint plug-in, loaded by [EndpointPlugins]. */
interface EndpointPlugin {
    /** Whether an endpoint is configured and transcription goes through it. */
    fun isActive(context: Context): Boolean

    /** The plug-in's endpoint settings; [onEndpointChanged] runs after a change. */
    @Composable
    fun SettingsBlocks(onEndpointChanged: () -> Unit)
}
