/*
 * Runs transcriptions through PeldetorViewModel and TranscriptionRun and checks their rules. These
 * cover history saving, renaming and deletion; single entries for kept recordings; batches that go
 * on past a failed file; ranges carried across a batch; the self-test; and dictionary replacement.
 * Runs stop at the model error, so tests wait with idleUntil for the last file to stop, then read
 * the shared state.
 */
package org.peldetor.transcriber

import android.app.Application
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Runs and the rules behind them. The tinyasr engine checks the model files' SHA-256 before
 * loading, and the real files can't be had here, so a run decodes its audio and then stops there.
 */
@RunWith(RobolectricTestRunner::class)
class TranscribeJobTest {
    /**
     * No activity is started here; view models are built straight on the application.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Clears the shared run state so a later test does not see this test's last run.
     */
    @After fun reset() = TranscriptionRun.clearState()

    /**
     * A blank transcript is not kept, which is why single() finds only the one entry.
     */
    @Test fun historyKeepsRenamesAndDeletesTranscriptsButSkipsBlankOnes() {
        val vm = PeldetorViewModel(app)
        val kept = TranscriptHistory.save(app, TranscribeUi("talk.wav", "hello there", running = false, error = null))
        TranscriptHistory.save(app, TranscribeUi("empty.wav", " ", running = false, error = null))
        // Titles are trimmed, and an all-blank title clears the title back to null.
        vm.renameTranscription(kept.id, "  Talk ")
        assertEquals("Talk", TranscriptHistory.load(app).single().title)
        vm.renameTranscription(kept.id, " ")
        assertEquals(null, TranscriptHistory.load(app).single().title)
        TranscriptHistory.delete(app, kept.id)
        assertTrue(TranscriptHistory.load(app).isEmpty())
    }

    @Test fun savingAKeptRecordingAddsNoSecondEntry() {
        // keep = true already stores the take in history, so saving it again must not add a
        // duplicate.
        TranscriptionRun.publishLiveRecording(app, TranscribeUi("take", "hello there", running = false, error = null), keep = true)
        PeldetorViewModel(app).saveTranscription()
        assertEquals(1, TranscriptHistory.load(app).size)
    }

    @Test fun pickedFilesRunOneAfterAnotherEvenWhenOneFails() {
        installBundledModel(app)
        // A text file fails to decode, but the batch still goes on to the next file.
        val junk = File(app.cacheDir, "notes.wav").apply { writeText("not audio at all") }
        val wav = writeWav(File(app.cacheDir, "second.wav"))
        PeldetorViewModel(app).transcribeAudioFile(listOf(Uri.fromFile(junk), Uri.fromFile(wav)))
        // Waits for the second file specifically, because the first file's failure also leaves
        // running false.
        assertTrue(idleUntil { TranscriptionRun.state.value?.let { it.fileName == "second.wav" && !it.running } == true })
        val last = TranscriptionRun.state.value!!
        // batchIndex counts from zero: the second of two files is index 1.
        assertEquals(1 to 2, last.batchIndex to last.batchTotal)
        assertEquals("Download tinyasr model again", last.error)
    }

    @Test fun rangedBatchRunsTheLaterFilesOverTheSameRange() {
        installBundledModel(app)
        val files = listOf("first.wav", "second.wav").map { Uri.fromFile(writeWav(File(app.cacheDir, it))) to it }
        // The range is given once for the whole batch and must still apply to the last file.
        TranscriptionRun.startFiles(app, files, AudioRange(500, 1500))
        assertTrue(idleUntil { TranscriptionRun.state.value?.let { it.fileName == "second.wav" && !it.running } == true })
        assertEquals(AudioRange(500, 1500), TranscriptionRun.state.value!!.range)
    }

    @Test fun selfTestNeedsAModelThenRunsTheBundledSample() {
        val vm = PeldetorViewModel(app)
        // Without model files the self-test fails at once with a status message, before any
        // idling.
        vm.transcribeSample()
        assertEquals(app.getString(R.string.status_selftest_needs_model), vm.state.value.statusMsg)
        installBundledModel(app)
        vm.transcribeSample()
        val failed = app.getString(R.string.status_selftest_failed)
        // The failure status starts with the self-test prefix and ends with the engine's error
        // text.
        assertTrue(idleUntil { vm.state.value.statusMsg.startsWith(failed) })
        assertTrue(vm.state.value.statusMsg.endsWith("Download tinyasr model again"))
    }

    @Test fun dictionaryReplacesWholeWordsOnly() {
        // The line without => is not a rule. Only whole words match, whatever their case, so
        // speeches stays and C++ with its symbols is replaced.
        Dictionary.file(app).writeText("speech => talk\nnot a rule\nC++ => cpp\n")
        assertEquals("talk, talk and speeches in cpp", Dictionary.applyReplacements(app, "speech, Speech and speeches in C++"))
    }
}
