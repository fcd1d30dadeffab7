/*
 * Starts a take from the Record tab and runs the recording service the click requested by hand,
 * since Robolectric only records the start. With the microphone permission and model files in
 * place, the take goes live and then settles with the engine error. Without the permission it is
 * refused and the live-recording slot in TranscriptionRun is freed again.
 */
package org.peldetor.transcriber

import android.Manifest
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A take started on the Record tab, as RecordingForegroundService runs it. */
@RunWith(RobolectricTestRunner::class)
class RecordJobTest {
    @get:Rule(order = 0) val factory = FreshViewModelFactory()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @After fun reset() = TranscriptionRun.clearState()

    /**
     * The start intent is taken from the recorded service starts, and onStartCommand is called
     * with flags 0 and start id 1.
     */
    private fun startTake() {
        compose.onNodeWithTag("peldetor/tab/Record").performClick()
        compose.onNodeWithTag("peldetor/record/start").performClick()
        val started = shadowOf(compose.activity.application).nextStartedService
        Robolectric.buildService(RecordingForegroundService::class.java, started).create().startCommand(0, 1)
    }

    /** The engine refuses the stand-in model files, which settles the take on its own. */
    @Test fun recordingStartsFromTheScreenAndSettlesWithTheEngineError() {
        val app = compose.activity
        // The permission has to be granted before startTake, because the service checks it when
        // the command runs.
        shadowOf(app.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        installBundledModel(app)
        startTake()
        // Read right after startCommand, before any idling, while the take is still live.
        assertEquals(true, RecordingForegroundService.state.value?.live)
        assertTrue(idleUntil { RecordingForegroundService.state.value == null })
        assertEquals(app.getString(R.string.ime_needs_model), TranscriptionRun.state.value?.error)
    }

    @Test fun recordingWithoutMicrophonePermissionIsRefusedAndFreesTheSlot() {
        startTake()
        // The result is not asserted here; the assertNull below does the check after at most 2 s.
        idleUntil(2_000) { RecordingForegroundService.state.value == null }
        assertNull(RecordingForegroundService.state.value)
        // Reserving succeeds only if the refused take gave the slot back; it is released again so
        // later tests can reserve it.
        assertTrue(TranscriptionRun.reserveLiveRecording())
        TranscriptionRun.releaseLiveRecording()
    }
}
