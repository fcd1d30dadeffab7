/*
 * The dictation keyboard. It hosts DictationView, streams the microphone into the transcription
 * engine while listening, shows the partial text as composing text and commits the final text to
 * the editor. Engine callbacks and levels are posted to the main looper and ignored once their
 * stream is no longer the current one.
 */
package org.peldetor.transcriber

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.inputmethodservice.InputMethodService
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import org.obtetra.api.ITranscriptionCallback
import org.obtetra.api.StreamRequest
import org.obtetra.api.TranscriptionError

/**
 * Holds at most one dictation take at a time: stream is non-null while a take is open, capture is
 * the microphone feeding that stream, and finishing is true between finish() and the engine's
 * final callback.
 */
class DictationInputMethodService : InputMethodService() {
    private val main = Handler(Looper.getMainLooper())
    private var view: DictationView? = null
    private var stream: AudioStream? = null
    private var capture: MicrophoneStream? = null
    /**
     * True from finish() until settle() or cancel(); while set, render() shows the finishing
     * status and disables the record control.
     */
    private var finishing = false
    /**
     * startedAt and stoppedAt are elapsedRealtime marks; settle() turns them into the stats line
     * (listening time, then the wait for the result).
     */
    private var startedAt = 0L
    private var stoppedAt = 0L
    /** Replaces the ready / listening / finishing status until the next take starts. */
    private var note: String? = null
    /**
     * Whether note is shown as an error; settle() and fail() set it, and a new take or editor
     * clears it.
     */
    private var alert = false
    /** Counts takes, so callbacks of an earlier take are ignored. */
    private var take = 0
    /** A space when the take's text follows a word. */
    private var lead = ""

    /**
     * Builds a configuration context whose night bits follow the app's theme setting, so the
     * keyboard can be dark or light independently of the system mode unless the setting defers to
     * it.
     */
    override fun onCreateInputView(): View {
        val prefs = AppThemePreferences.get(this)
        val dark = when (AppThemePreferences.mode(prefs)) {
            AppThemeMode.DARK -> true
            AppThemeMode.LIGHT -> false
            else -> (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        }
        val config = Configuration(resources.configuration).apply {
            // Clears the existing night bits first and then ORs in YES or NO, so exactly one night
            // mode is set.
            uiMode = (uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or
                (if (dark) Configuration.UI_MODE_NIGHT_YES else Configuration.UI_MODE_NIGHT_NO)
        }
        val themed = createConfigurationContext(config)
        val palette = KeyboardPalette(dark, materialYou(prefs.getBoolean(AppThemePreferences.MATERIAL_YOU_KEY, false), dark))
        // The saved keyboard height is resolved against the current screen height in dp.
        val height = ModelManager.keyboardHeight(this).forScreen(config.screenHeightDp)
        val ime = this
        return DictationView(themed, palette, height).apply {
            onRecord = ime::toggle
            onKeyboard = ime::previousKeyboard
            onKeyboardLayout = { target ->
                // The service's own switch methods came with Android 9; before it, the manager
                // switches with the input method's window token.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) getSystemService(InputMethodManager::class.java)
                    .setInputMethodAndSubtype(ime.window.window!!.attributes.token, target.imeId, target.subtype)
                else if (target.subtype != null) switchInputMethod(target.imeId, target.subtype)
                else switchInputMethod(target.imeId)
            }
            onBackspace = ime::backspace
            onCustomKey = ime::customKey
            // Re-rendering after the switch updates the model name shown in the view.
            onModel = { key ->
                ModelManager.setActive(ime, key)
                ime.render()
            }
        }.also { view = it }
    }

    /** Material You primary colours replace the keyboard's own on Android 12+. */
    private fun materialYou(enabled: Boolean, dark: Boolean): Map<Int, Int> =
        if (!usesMaterialYou(enabled, Build.VERSION.SDK_INT)) emptyMap() else mapOf(
            R.color.ime_primary to getColor(if (dark) android.R.color.system_accent1_200 else android.R.color.system_accent1_600),
            R.color.ime_on_primary to getColor(if (dark) android.R.color.system_accent1_800 else android.R.color.system_accent1_0),
        )

    /**
     * Each time an editor shows the keyboard, any leftover message or error from the last take is
     * dropped.
     */
    override fun onStartInputView(info: EditorInfo?, restarting: Boolean) {
        super.onStartInputView(info, restarting)
        note = null
        alert = false
        render()
        // Auto-listen only in ordinary text editors and only with an on-device engine.
        if (stream == null && ModelManager.keyboardAutoListen(this) &&
            KeyboardAutoListenPolicy.allowsEditor(info?.inputType, info?.imeOptions ?: 0, currentInputConnection != null) &&
            KeyboardAutoListenPolicy.localEngine(BuildConfig.LOCAL_MODELS, ::endpointActive) { TranscriptionEngine.get(this) } != null
        ) listen()
    }

    override fun onFinishInputView(finishingInput: Boolean) {
        // The editor is going away, so the take is dropped rather than committed.
        cancel()
        super.onFinishInputView(finishingInput)
    }

    /**
     * Cancels any open take before the view is dropped; with view null, render() returns early.
     */
    override fun onDestroy() {
        cancel()
        view = null
        super.onDestroy()
    }

    /**
     * With no plug-in loaded this reads as false, so endpoint-only builds then show the
     * needs-endpoint status.
     */
    private fun endpointActive(): Boolean = EndpointPlugins.plugin?.isActive(this) ?: false

    /** Endpoint-only builds cannot dictate until an endpoint is active. */
    private fun needsEndpoint(): Boolean = BuildConfig.ENDPOINTS_ONLY && !endpointActive()

    /**
     * Status priority is: a pending note, then needs-endpoint, then finishing, then listening,
     * then ready; the record control is disabled while finishing or while an endpoint is required.
     */
    private fun render() {
        val v = view ?: return
        val listening = stream != null && !finishing
        v.render(
            message = note ?: getString(when {
                needsEndpoint() -> R.string.ime_needs_endpoint
                finishing -> R.string.ime_finishing
                listening -> R.string.ime_listening
                else -> R.string.ime_ready
            }),
            alert = alert || needsEndpoint(),
            listening = listening,
            enabled = !finishing && !needsEndpoint(),
            modelName = ModelManager.activeDisplayName(this),
            models = ModelManager.modelChoices(this),
            keyboardTargets = KeyboardLayouts.targets(this),
            customKeys = KeyboardLayouts.customKeys(this),
        )
    }

    private fun toggle() {
        if (stream == null) listen() else finish()
    }

    /** Opens an engine stream and feeds it from the microphone. */
    private fun listen() {
        note = null
        alert = false
        // The permission is only checked here; when it is missing the take does not start and the
        // denial is shown as an alert.
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return fail(getString(R.string.record_denied))
        }
        val before = currentInputConnection?.getTextBeforeCursor(1, 0)
        // One character before the cursor decides the lead: "hello|" gives " ", while an empty
        // field or "hello |" gives "", so the dictated text never runs into the previous word.
        lead = if (before.isNullOrEmpty() || before.last().isWhitespace()) "" else " "
        try {
            // ++take runs before the stream opens, so every callback created for an earlier take
            // carries an older id and is ignored.
            val current = TranscriptionEngine.get(this).openStream(
                StreamRequest().apply {
                    // The request asks for 16 kHz mono audio with the language hint from the saved
                    // settings.
                    sampleRate = 16_000
                    channels = 1
                    languageHint = ModelManager.language(this@DictationInputMethodService)
                },
                report(++take),
            )
            stream = current
            // Level and error callbacks are posted to the main looper and only acted on while this
            // stream is still the current one, so late events from a stream that has been replaced
            // do nothing.
            val mic = MicrophoneStream(
                stream = current,
                onLevel = { level -> main.post { if (stream === current) view?.push(level) } },
                // Capture stopped on its own; finish with what arrived.
                onError = { main.post { if (stream === current) finish() } },
                done = current::endOfStream,
            )
            capture = mic
            // The engine stream is started before the microphone; if the microphone cannot start,
            // check() throws and the catch below tears the take down.
            current.start()
            check(mic.start())
            startedAt = SystemClock.elapsedRealtime()
            view?.resetMeter()
            render()
        } catch (_: Exception) {
            // cancel() closes the stream that was already opened and resets the state, then the
            // failure is shown as an alert.
            cancel()
            fail(getString(R.string.record_failed))
        }
    }

    /** Stops capture; the engine's result then arrives through [report]. */
    private fun finish() {
        // A second tap while finishing, or a tap with no take open, is ignored.
        if (stream == null || finishing) return
        finishing = true
        stoppedAt = SystemClock.elapsedRealtime()
        // stream stays set here, so the engine's final result still passes the take check in
        // report().
        capture?.stop()
        render()
    }

    /**
     * Clearing stream first makes any callbacks already queued for this take fail their check and
     * do nothing.
     */
    private fun cancel() {
        val current = stream ?: return
        stream = null
        capture?.stop()
        capture = null
        current.cancel()
        finishing = false
        // Any partial text is left in the editor as ordinary text instead of being removed.
        currentInputConnection?.finishComposingText()
        view?.resetMeter()
        render()
    }

    private fun fail(message: String) {
        note = message
        alert = true
        render()
    }

    /**
     * Engine callbacks are posted to the main looper and run only while their take is still the
     * latest and a stream is still open.
     */
    private fun report(id: Int): ITranscriptionCallback = object : ITranscriptionCallback.Stub() {
        private fun current(action: () -> Unit) {
            main.post { if (take == id && stream != null) action() }
        }

        override fun onTranscriptionProgress(text: String?) = current {
            // Each partial replaces the previous composing text; blank partials are skipped so the
            // text shown so far stays.
            if (!text.isNullOrBlank()) currentInputConnection?.setComposingText(spaced(text), 1)
        }

        override fun onTranscriptionSegment(startMs: Long, endMs: Long, text: String?) = Unit

        override fun onTranscriptionResult(text: String?) = current { settle(text.orEmpty(), null) }

        // An error of type 0 is reported as a missing model; any other error shows the engine's
        // message, or a generic failure message when that message is blank.
        override fun onTranscriptionError(error: TranscriptionError?) = current {
            settle(null, when (error?.type) {
                0.toByte() -> getString(R.string.ime_needs_model)
                else -> error?.message?.takeIf { it.isNotBlank() } ?: getString(R.string.transcribe_failed)
            })
        }
    }

    /** Commits the final text, or keeps the partial text when the take failed. */
    private fun settle(text: String?, error: String?) {
        // Clears the take state first, so any further callbacks for this take are dropped.
        val ic = currentInputConnection
        stream = null
        capture?.stop()
        capture = null
        finishing = false
        view?.resetMeter()
        // A blank result keeps whatever partial text was composed; otherwise the final text
        // replaces the composing text.
        if (text.isNullOrBlank()) ic?.finishComposingText() else ic?.commitText(spaced(text), 1)
        val now = SystemClock.elapsedRealtime()
        // Example: startedAt 1000, stoppedAt 6000 and now 7500 give 5.0 s of listening and 1.5 s
        // of waiting; an error message always replaces the stats line.
        note = error ?: if (ModelManager.keyboardStats(this)) {
            getString(R.string.ime_stats_line, (stoppedAt - startedAt) / 1000f, (now - stoppedAt) / 1000f)
        } else null
        alert = error != null
        render()
        // The keyboard switches back only after a successful take with non-blank text, and only
        // when keep-open is off.
        if (error == null && !text.isNullOrBlank() && !ModelManager.keyboardKeepOpen(this)) previousKeyboard()
    }

    /**
     * The engine text is trimmed before the lead space is added, e.g. lead " " and " there " give
     * " there".
     */
    private fun spaced(text: String): String = lead + text.trim()

    private fun backspace() {
        val ic = currentInputConnection ?: return
        // Word deletion applies only when the setting is on and nothing is selected; the unit
        // length is measured from at most CONTEXT_LIMIT characters before the cursor.
        val unit = if (ModelManager.keyboardDeleteWords(this) && ic.getSelectedText(0).isNullOrEmpty()) {
            KeyboardDeletion.previousUnitLength(ic.getTextBeforeCursor(KeyboardDeletion.CONTEXT_LIMIT, 0))
        } else 0
        // A unit length of zero falls back to one DEL key event, which also deletes a selection.
        if (unit > 0) ic.deleteSurroundingText(unit, 0) else sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL)
    }

    private fun customKey(snippet: String) {
        // Enter runs the editor's action where it has one.
        if (snippet == "\n") sendKeyChar('\n') else currentInputConnection?.commitText(snippet, 1)
    }

    /**
     * Before Android 9 the switch goes through the manager with the window token; when no switch
     * happens, the system input method picker is shown.
     */
    private fun previousKeyboard() {
        val manager = getSystemService(InputMethodManager::class.java)
        val switched = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            manager.switchToLastInputMethod(window.window!!.attributes.token)
        } else switchToPreviousInputMethod()
        if (!switched) manager.showInputMethodPicker()
    }
}
