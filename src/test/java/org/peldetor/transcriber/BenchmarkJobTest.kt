/*
 * Robolectric tests of two Settings features. One is a batch that benchmarks each installed model
 * on a single picked audio file; the other is the history of benchmark runs with its fullscreen
 * view. The batch test answers the file request with a generated WAV, waits for the shared
 * BenchmarkBatchGate state to settle, and checks the counts and the summary line. The history test
 * records one run, opens the fullscreen activity from the intent the dialog started, clears the
 * runs after confirming, and leaves.
 */
package org.peldetor.transcriber

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import android.app.Application
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The benchmark batch and the benchmark history, both reached from Settings. */
@RunWith(RobolectricTestRunner::class)
class BenchmarkJobTest {
    @get:Rule(order = 0) val factory = FreshViewModelFactory()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test fun batchRunsEachInstalledModelAndCountsFailures() {
        // With no model installed yet, starting a batch returns false.
        assertTrue(!BenchmarkBatchGate.start(app, Uri.EMPTY, "none"))
        installBundledModel(app)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.tapInSettings(app.getString(R.string.benchmark_all_models))
            val wav = writeWav(File(app.cacheDir, "bench.wav"))
            scenario.onActivity { answerDocumentRequest(it, wav) }
            // Waits until the one-model batch has its total set and is no longer active, so the
            // counts read next are final.
            assertTrue(idleUntil { BenchmarkBatchGate.state.value.total == 1 && !BenchmarkBatchGate.isActive() })
            // The single model is counted both as completed and as failed.
            assertEquals(BenchmarkBatchState(completed = 1, failed = 1, total = 1), BenchmarkBatchGate.state.value)
            // The batch leaves the bundled model as the current choice.
            assertEquals(ModelManager.BUNDLED, ModelManager.modelChoices(app).single { it.current }.key)
            // The summary line, formatted from 0, 1 and 1, may sit below the fold, so the list is
            // scrolled to it.
            compose.onNode(hasScrollAction()).performScrollToNode(hasText(app.getString(R.string.benchmark_batch_partial, 0, 1, 1)))
        }
        // Shared run state is cleared so that later tests in this JVM do not see this run.
        TranscriptionRun.clearState()
    }

    @Test fun historyDialogGoesFullscreenWhichClearsRunsAndExits() {
        BenchmarkStore.record(app, BenchmarkRun(1L, "tiny", "a.wav", TranscriptionMetrics()))
        var opened: Intent? = null
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.tapInSettings(app.getString(R.string.benchmark_history))
            compose.onNodeWithText("a.wav", substring = true).assertExists()
            compose.onNodeWithContentDescription(app.getString(R.string.benchmark_fullscreen)).performClick()
            // The fullscreen button starts an activity. The shadow hands over its intent instead
            // of launching it.
            scenario.onActivity { opened = shadowOf(it).nextStartedActivity }
        }
        assertEquals(BenchmarkHistoryActivity::class.java.name, opened!!.component!!.className)
        // The captured intent is launched as is, so the history activity receives whatever the
        // dialog put in it.
        ActivityScenario.launch<BenchmarkHistoryActivity>(opened!!).use { scenario ->
            compose.onNodeWithText("a.wav", substring = true).assertExists()
            val clear = app.getString(R.string.benchmark_clear_history)
            compose.onNodeWithText(clear).performClick()
            // The first click opens a confirmation whose button has the same label. The last
            // clickable node with that label is the confirm button.
            compose.onAllNodes(hasText(clear) and hasClickAction()).onLast().performClick()
            assertTrue(BenchmarkStore.load(app).isEmpty())
            // The control described as the dialog closes the fullscreen view, which finishes the
            // activity.
            compose.onNodeWithContentDescription(app.getString(R.string.benchmark_dialog)).performClick()
            scenario.onActivity { assertTrue(it.isFinishing) }
        }
    }
}
