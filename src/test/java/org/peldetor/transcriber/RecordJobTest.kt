package org.peldetor.transcriber

import android.Manifest
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecordJobTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** The engine refuses the stand-in model files, which settles the take on its own. */
    @Test fun recordingStartsFromTheScreenAndSettlesWithTheEngineError() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        installBundledModel(app)
        val vm = PeldetorViewModel(app)
        vm.startRecording()
        val started = shadowOf(app).nextStartedService
        Robolectric.buildService(RecordingForegroundService::class.java, started).create().startCommand(0, 1)
        assertEquals(true, vm.recording.value?.live)
        assertTrue(idleUntil { vm.recording.value == null })
        val result = TranscriptionRun.state.value
        assertNotNull(result)
        assertEquals(app.getString(R.string.ime_needs_model), result!!.error)
        TranscriptionRun.clearState()
    }

    @Test fun recordingWithoutAModelIsRefusedAndFreesTheSlot() {
        val vm = PeldetorViewModel(app)
        vm.startRecording()
        Robolectric.buildService(RecordingForegroundService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        idleUntil(2_000) { vm.recording.value == null }
        assertNull(vm.recording.value)
        assertTrue(TranscriptionRun.reserveLiveRecording())
        TranscriptionRun.releaseLiveRecording()
        TranscriptionRun.clearState()
    }
}
