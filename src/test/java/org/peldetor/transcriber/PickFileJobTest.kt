/*
 * Runs the Home tab's file pickers end to end. A button click records a document request, a helper
 * answers it with a generated WAV, and the test waits for TranscriptionRun to settle. One test
 * picks a whole file; the other picks a range entered in seconds and checks it is stored in
 * milliseconds. Both runs end at the same model error.
 */
package org.peldetor.transcriber

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Files picked on Home, whole or in part, are transcribed. */
@RunWith(RobolectricTestRunner::class)
class PickFileJobTest {
    /**
     * Order 0 runs the factory reset before the activity rule creates MainActivity.
     */
    @get:Rule(order = 0) val factory = FreshViewModelFactory()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @After fun reset() = TranscriptionRun.clearState()

    /**
     * Delivers the file to the most recent startActivityForResult, then waits so Compose can react
     * to the result.
     */
    private fun answerPicker(file: File) {
        answerDocumentRequest(compose.activity, file)
        compose.waitForIdle()
    }

    @Test fun pickedWavIsDecodedThenStopsAtTheModelCheck() {
        installBundledModel(compose.activity)
        compose.onNodeWithTag("peldetor/home/pick_file").performClick()
        // With the defaults the file is 500 ms of silence, 1000 ms of tone and 500 ms of silence:
        // 2 s, or 32,000 samples.
        answerPicker(writeWav(File(compose.activity.cacheDir, "talk.wav")))
        assertTrue(idleUntil { TranscriptionRun.state.value?.running == false })
        // The transcription screen must still be shown after the run fails.
        assertEquals("Download tinyasr model again", TranscriptionRun.state.value!!.error)
        compose.onNodeWithTag("peldetor/transcription").assertExists()
    }

    @Test fun pickedSpanIsTranscribed() {
        val app = compose.activity
        installBundledModel(app)
        // The range button can sit below the fold, so the scrollable container is scrolled to it
        // before clicking.
        compose.onNode(hasScrollAction()).performScrollToNode(hasTestTag("peldetor/home/pick_range"))
        compose.onNodeWithTag("peldetor/home/pick_range").performClick()
        // A 2000 ms tone between two 500 ms silences gives 3 s, so the 0.5 to 1.5 s span lies
        // inside the file.
        answerPicker(writeWav(File(app.cacheDir, "long.wav"), toneMs = 2000))
        // The fields are found by their label text; the set-text matcher picks the editable node
        // rather than some other node showing the same words.
        compose.onNode(hasSetTextAction() and hasText(app.getString(R.string.range_start))).performTextReplacement("0.5")
        compose.onNode(hasSetTextAction() and hasText(app.getString(R.string.range_end))).performTextReplacement("1.5")
        compose.onNodeWithText(app.getString(R.string.range_transcribe_button)).performClick()
        assertTrue(idleUntil { TranscriptionRun.state.value?.running == false })
        // Seconds 0.5 and 1.5 are stored as milliseconds 500 and 1500.
        assertEquals(AudioRange(500, 1500), TranscriptionRun.state.value!!.range)
        assertEquals("Download tinyasr model again", TranscriptionRun.state.value!!.error)
    }
}
