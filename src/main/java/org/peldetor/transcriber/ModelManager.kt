/*
 * Keeps the model catalog, the active model and the transcriber's and keyboard's switches in one
 * private preferences file, and builds the rows the model list shows. A catalog model counts as
 * installed only when TinyAsrAssets reports its file name selected and its assets ready. The
 * active model is stored by file name, which rows and keyboard choices compare against.
 * activeDisplayName lets a sherpa plug-in's active model come before the bundled one. Every write
 * uses apply, so it is visible in memory at once and reaches disk later.
 */
package org.peldetor.transcriber

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import java.io.File

/**
 * The model catalog, the active model and the transcriber's settings, kept in the private
 * "models" preferences.
 */
object ModelManager {
    /** Thrown from a download or a check when its caller cancels it. */
    class CancelledDownloadException : Exception("Download cancelled")

    /** One model the keyboard offers: [key] is what [setActive] takes. */
    data class ModelChoice(val name: String, val key: String, val current: Boolean)

    /** Whether the dictation keyboard is enabled in the system, and whether it is the current one. */
    data class KeyboardUsage(val enabled: Boolean, val selected: Boolean)

    const val BUNDLED = TinyAsrAssets.MODEL_NAME

    private const val ACTIVE = "active"
    private const val LANGUAGE = "language"
    private const val PINNED = "pinned"
    private const val KEYBOARD_HEIGHT = "keyboard_height"
    private const val SKIP_SILENCE = "skip_silence"
    private const val LIVE_STATS = "live_stats"
    private const val KEYBOARD_STATS = "keyboard_stats"
    private const val KEYBOARD_AUTO_LISTEN = "keyboard_auto_listen"
    private const val KEYBOARD_KEEP_OPEN = "keyboard_keep_open"
    private const val KEYBOARD_DELETE_WORDS = "keyboard_delete_words"
    private const val FILE_DENOISE = "file_denoise"

    /**
     * Holds one entry, so one of standardRows and customRows is always empty, depending on whether
     * that entry is custom.
     */
    val catalog: List<WhisperModel> = listOf(TinyAsrAssets.catalogEntry)

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("models", Context.MODE_PRIVATE)

    /** The catalog model whose file name or id is [id]. */
    fun model(context: Context, id: String): WhisperModel? =
        catalog.firstOrNull { it.fileName == id || it.id == id }

    private fun activeKey(context: Context): String? = prefs(context).getString(ACTIVE, null)

    fun setActive(context: Context, key: String) {
        // An id or file name of a catalog model is stored as its file name; any other key is
        // stored as given.
        prefs(context).edit().putString(ACTIVE, model(context, key)?.fileName ?: key).apply()
    }

    /**
     * Both checks must pass: the file name must be the selected name and the assets must be ready.
     */
    private fun installed(context: Context, model: WhisperModel): Boolean =
        TinyAsrAssets.isSelectedName(model.fileName) && TinyAsrAssets.ready(context)

    /** The name of the model transcription uses, or null when none is ready. */
    fun activeDisplayName(context: Context): String? {
        // A plug-in with an active model wins, even when the bundled model is also selected and
        // ready.
        SherpaPlugins.plugin?.let { if (it.hasActiveModel(context)) return it.displayName(context) }
        if (TinyAsrAssets.isSelectedName(activeKey(context)) && TinyAsrAssets.ready(context)) {
            return TinyAsrAssets.catalogEntry.displayName
        }
        return null
    }

    fun download(context: Context, model: WhisperModel, onProgress: (Long, Long) -> Unit, isCancelled: () -> Boolean) {
        TinyAsrAssets.download(context, onProgress, isCancelled)
    }

    fun downloadVad(context: Context, onProgress: (Long, Long) -> Unit, isCancelled: () -> Boolean) =
        downloadVadTo(TinyAsrAssets.file(context, TinyAsrAssets.vad), onProgress, isCancelled)

    fun downloadSherpaVad(context: Context, onProgress: (Long, Long) -> Unit, isCancelled: () -> Boolean) =
        downloadVadTo(File(File(context.filesDir, "sherpa"), TinyAsrAssets.vad.name), onProgress, isCancelled)

    private fun downloadVadTo(dest: File, onProgress: (Long, Long) -> Unit, isCancelled: () -> Boolean) {
        val vad = TinyAsrAssets.vad
        // A file that already verifies is kept and nothing is fetched; otherwise the old file is
        // deleted so the download starts from empty.
        if (TinyAsrAssets.verify(dest, vad, isCancelled)) return
        dest.delete()
        ResumableModelDownload.download(vad.url, dest, vad.bytes - 1L, onProgress, isCancelled, vad.bytes, vad.sha256)
    }

    fun standardRows(context: Context, downloads: ModelDownloads.Snapshot): List<ModelRow> =
        rows(context, downloads, catalog.filter { !it.custom })

    fun customRows(context: Context, downloads: ModelDownloads.Snapshot): List<ModelRow> =
        rows(context, downloads, catalog.filter { it.custom })

    private fun rows(context: Context, downloads: ModelDownloads.Snapshot, models: List<WhisperModel>): List<ModelRow> {
        val active = activeKey(context)
        val pinned = pinnedIds(context)
        return models.map { m ->
            val transfer = downloads.active[m.fileName]
            // Order decides: a running transfer shows Downloading even for an installed model, and
            // Failed shows only for a model that isn't installed.
            val state = when {
                transfer != null -> RowState.Downloading
                // Active needs the stored key to equal the file name exactly; an installed model
                // under any other stored key shows Installed.
                installed(context, m) -> if (active == m.fileName) RowState.Active else RowState.Installed
                m.fileName in downloads.failed -> RowState.Failed
                else -> RowState.NotDownloaded
            }
            ModelRow(
                id = m.fileName,
                name = m.displayName,
                badge = context.getString(
                    when {
                        // A custom model gets the custom badge even when it is multilingual.
                        m.custom -> R.string.badge_custom
                        m.multilingual -> R.string.badge_multilingual
                        else -> R.string.badge_english_only
                    },
                ),
                multilingual = m.multilingual,
                sizeMb = (m.approxBytes / (1024 * 1024)).toInt(),
                tier = m.tier,
                recommended = m.recommended,
                custom = m.custom,
                state = state,
                progress = transfer?.percent ?: 0,
                pinned = m.fileName in pinned,
            )
        }
    }

    /** The installed models the keyboard can switch between. */
    fun modelChoices(context: Context): List<ModelChoice> {
        val active = activeKey(context)
        // current is true only for a choice whose file name equals the stored key.
        return catalog.filter { installed(context, it) }
            .map { ModelChoice(it.displayName, it.fileName, it.fileName == active) }
    }

    fun installedCount(context: Context): Int = catalog.count { installed(context, it) }

    /** Silence skipping needs a model to run the voice activity detector beside. */
    fun vadSupported(context: Context): Boolean = activeDisplayName(context) != null

    /**
     * Copied with toSet because the set SharedPreferences returns must not be modified; a missing
     * set gives an empty one.
     */
    fun pinnedIds(context: Context): Set<String> = prefs(context).getStringSet(PINNED, emptySet()).orEmpty().toSet()

    fun togglePinned(context: Context, id: String) {
        val pinned = pinnedIds(context)
        // Removes the id when pinned, adds it otherwise, and stores a new set rather than the one
        // read.
        prefs(context).edit().putStringSet(PINNED, if (id in pinned) pinned - id else pinned + id).apply()
    }

    /** The language hint for transcription, or null to detect it. */
    fun language(context: Context): String? = prefs(context).getString(LANGUAGE, null)

    fun setLanguage(context: Context, language: String?) {
        // Storing null removes the key, so language() returns null again and the language is
        // detected.
        prefs(context).edit().putString(LANGUAGE, language).apply()
    }

    fun keyboardHeight(context: Context): KeyboardHeight =
        KeyboardHeight.fromStorage(prefs(context).getString(KEYBOARD_HEIGHT, null))

    fun setKeyboardHeight(context: Context, height: KeyboardHeight) {
        prefs(context).edit().putString(KEYBOARD_HEIGHT, height.storageValue).apply()
    }

    /**
     * Every boolean setting below reads false until set, and each setter writes through put.
     */
    fun skipSilence(context: Context) = prefs(context).getBoolean(SKIP_SILENCE, false)
    fun setSkipSilence(context: Context, enabled: Boolean) = put(context, SKIP_SILENCE, enabled)
    fun liveStats(context: Context) = prefs(context).getBoolean(LIVE_STATS, false)
    fun setLiveStats(context: Context, enabled: Boolean) = put(context, LIVE_STATS, enabled)
    fun keyboardStats(context: Context) = prefs(context).getBoolean(KEYBOARD_STATS, false)
    fun setKeyboardStats(context: Context, enabled: Boolean) = put(context, KEYBOARD_STATS, enabled)
    fun keyboardAutoListen(context: Context) = prefs(context).getBoolean(KEYBOARD_AUTO_LISTEN, false)
    fun setKeyboardAutoListen(context: Context, enabled: Boolean) = put(context, KEYBOARD_AUTO_LISTEN, enabled)
    fun keyboardKeepOpen(context: Context) = prefs(context).getBoolean(KEYBOARD_KEEP_OPEN, false)
    fun setKeyboardKeepOpen(context: Context, enabled: Boolean) = put(context, KEYBOARD_KEEP_OPEN, enabled)
    fun keyboardDeleteWords(context: Context) = prefs(context).getBoolean(KEYBOARD_DELETE_WORDS, false)
    fun setKeyboardDeleteWords(context: Context, enabled: Boolean) = put(context, KEYBOARD_DELETE_WORDS, enabled)
    /** Whether picked files are denoised before transcription; denoising needs the sherpa plug-in. */
    fun fileDenoiseDefault(context: Context) = prefs(context).getBoolean(FILE_DENOISE, false)
    fun setFileDenoiseDefault(context: Context, enabled: Boolean) = put(context, FILE_DENOISE, enabled)

    private fun put(context: Context, key: String, value: Boolean) {
        prefs(context).edit().putBoolean(key, value).apply()
    }

    fun keyboardUsage(context: Context): KeyboardUsage {
        val resolver = context.contentResolver
        // The trailing slash makes the prefix match only ids of this package, which take the form
        // package/service; without it a package a.b would also match a.bc/….
        val pkg = context.packageName + "/"
        // ENABLED_INPUT_METHODS is a colon-separated list of ids; a null value becomes empty and
        // counts as not enabled.
        val enabled = Settings.Secure.getString(resolver, Settings.Secure.ENABLED_INPUT_METHODS).orEmpty()
            .split(':').any { it.startsWith(pkg) }
        // DEFAULT_INPUT_METHOD holds the single current id, so selected means this app's keyboard
        // is the one in use.
        val selected = Settings.Secure.getString(resolver, Settings.Secure.DEFAULT_INPUT_METHOD).orEmpty().startsWith(pkg)
        return KeyboardUsage(enabled, selected)
    }
}
