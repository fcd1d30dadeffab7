/*
 * Robolectric tests that publish a finished transcription the way a recording does, then export or
 * clear it through the UI. A take published with keep false is saved from the Transcribe tab in
 * the chosen format. A kept take is listed on the Record tab, where it is saved from its row and
 * cleared only after confirmation. Save requests are answered with a file in the cache directory,
 * whose text is then checked.
 */
package org.peldetor.transcriber

import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A finished take, as a recording publishes it, saved to a file the user picks. */
@RunWith(RobolectricTestRunner::class)
class ExportJobTest {
    @get:Rule(order = 0) val factory = FreshViewModelFactory()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()
    /**
     * One segment ending at 1 500 ms, so the exported timestamps have a known value.
     */
    private val take = TranscribeUi("talk.wav", "hello there", running = false, error = null,
        segments = listOf(TranscriptSegment(0, 1500, "hello there")))

    @After fun reset() = TranscriptionRun.clearState()

    private fun answerSaveRequest(name: String): File {
        val out = File(compose.activity.cacheDir, name)
        // The helper returns the intent it answered. Its action must be a create-document request,
        // not an open one.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, answerDocumentRequest(compose.activity, out).action)
        // Waits for idle so the export has run before the file is read.
        compose.waitForIdle()
        return out
    }

    @Test fun transcriptIsSavedInThePickedFormat() {
        // keep is false here, so the take is exported from the Transcribe tab.
        TranscriptionRun.publishLiveRecording(compose.activity, take, keep = false)
        compose.onNodeWithTag("peldetor/tab/Transcribe").performClick()
        compose.onNodeWithText("SRT").performClick()
        compose.onNodeWithText(compose.activity.getString(R.string.action_save_ext, "srt")).performClick()
        // SRT writes the 1 500 ms end as 00:00:01,500, with a comma before the milliseconds.
        assertTrue(answerSaveRequest("talk.srt").readText().contains("00:00:01,500"))
    }

    @Test fun keptTakeIsExportedFromHistory() {
        // keep is true here, so the take is listed in the history on the Record tab.
        TranscriptionRun.publishLiveRecording(compose.activity, take, keep = true)
        compose.onNodeWithTag("peldetor/tab/Record").performClick()
        // The row is opened before its save action is looked up by content description.
        compose.onNodeWithText("talk.wav", substring = true).performClick()
        compose.onNodeWithContentDescription(compose.activity.getString(R.string.action_save_ext, "vtt")).performClick()
        // A WebVTT file starts with the WEBVTT line.
        assertTrue(answerSaveRequest("talk.vtt").readText().startsWith("WEBVTT"))
    }

    @Test fun historyIsClearedOnlyAfterConfirming() {
        TranscriptionRun.publishLiveRecording(compose.activity, take, keep = true)
        compose.onNodeWithTag("peldetor/tab/Record").performClick()
        val clearAll = compose.activity.getString(R.string.history_clear_all)
        compose.onNodeWithText(clearAll).performClick()
        // Cancelling the confirmation must leave the one kept entry in place.
        compose.onNodeWithText(compose.activity.getString(R.string.action_cancel)).performClick()
        assertEquals(1, TranscriptHistory.load(compose.activity).size)
        compose.onNodeWithText(clearAll).performClick()
        // The confirm button has the same label and is the last node with it.
        compose.onAllNodesWithText(clearAll).onLast().performClick()
        assertTrue(TranscriptHistory.load(compose.activity).isEmpty())
        compose.onNodeWithText("talk.wav", substring = true).assertDoesNotExist()
    }
}
