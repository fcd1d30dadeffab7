package org.peldetor.transcriber

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.Composable

/**
 * The seam between Peldetor and the sherpa-onnx plugin: engine, model list,
 * model import/delete and the plugin's settings UI.
 */
interface SherpaPlugin {
    /** The recognition engine Peldetor should load. */
    fun engine(context: Context): TranscriptionEngine

    /** Display name of the currently selected model. */
    fun displayName(context: Context): String

    /** Display name of any installed model, looked up by [id]. */
    fun displayNameFor(context: Context, id: String): String

    /** The currently selected model's id. */
    fun selectedId(context: Context): String

    /** Whether a model is selected and usable. */
    fun hasActiveModel(context: Context): Boolean

    /** Self-test notice for the settings panel. */
    fun selfTestNotice(context: Context): String

    /** Opens a denoiser, or null when none is available. */
    fun openDenoiser(context: Context): PcmDenoiser?

    /** Rows for the installed models, with [activeId] as the active one. */
    fun modelRows(context: Context, activeId: String): List<ModelRow>

    /** Deletes the model with [id]; returns whether it succeeded. */
    fun deleteModel(context: Context, id: String): Boolean

    /** Imports a model from the given parts and returns its id. */
    suspend fun importModel(
        context: Context,
        displayName: String,
        modelType: String?,
        languages: List<String>,
        parts: Map<String, Uri>,
    ): String

    /** The plugin's model management settings UI. */
    @Composable
    fun SettingsBlocks(
        rows: List<ModelRow>,
        busy: Boolean,
        onUse: (String) -> Unit,
        onCancelDownload: (String) -> Unit,
        onTogglePinned: (String) -> Unit,
        onDeleteRequest: (String) -> Unit,
        onImportFiles: (modelId: String, name: String, languages: List<String>, files: Map<String, Uri>, onError: (Throwable) -> Unit) -> Unit,
    )

    /** The plugin's denoise model settings UI. */
    @Composable
    fun DenoiseModelSettings()
}
