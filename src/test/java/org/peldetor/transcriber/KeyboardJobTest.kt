/*
 * Robolectric tests that build the dictation input method service, create its input view, start
 * input on an empty EditorInfo and press record. With the microphone permission granted and the
 * bundled model installed, dictation must show the needs-model message and let the microphone
 * thread end. Without the permission it must show the denial message. texts walks the view tree
 * and collects the text of every TextView.
 */
package org.peldetor.transcriber

import android.Manifest
import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KeyboardJobTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Walks child views depth first; views that are neither TextView nor ViewGroup add nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun dictate(): DictationView {
        val ime = Robolectric.buildService(DictationInputMethodService::class.java).create().get()
        val view = ime.onCreateInputView() as DictationView
        ime.onStartInputView(EditorInfo(), false)
        view.onRecord()
        return view
    }

    @Test fun dictationStopsAtTheModelCheck() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        installBundledModel(app)
        val view = dictate()
        assertTrue(idleUntil { texts(view).contains(app.getString(R.string.ime_needs_model)) })
        // The recording thread is found by its name, and none may remain after the model check
        // stops dictation.
        assertTrue(idleUntil { Thread.getAllStackTraces().keys.none { it.name == "microphone" } })
    }

    @Test fun dictationWithoutMicrophonePermissionSaysSo() {
        val view = dictate()
        // Checked right after onRecord, without waiting for idle.
        assertTrue(texts(view).contains(app.getString(R.string.record_denied)))
    }
}
