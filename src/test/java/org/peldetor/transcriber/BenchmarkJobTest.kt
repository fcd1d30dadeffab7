package org.peldetor.transcriber

import android.app.Application
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BenchmarkJobTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @get:Rule val compose = createAndroidComposeRule<BenchmarkHistoryActivity>()

    @Test fun batchRunsEachInstalledModelAndCountsFailures() {
        assertFalse(BenchmarkBatchGate.start(app, Uri.EMPTY, "none"))
        installBundledModel(app)
        val wav = Uri.fromFile(writeWav(File(app.cacheDir, "bench.wav")))
        assertTrue(BenchmarkBatchGate.start(app, wav, "bench.wav"))
        assertTrue(idleUntil { !BenchmarkBatchGate.isActive() })
        assertEquals(BenchmarkBatchState(completed = 1, failed = 1, total = 1), BenchmarkBatchGate.state.value)
        assertEquals(ModelManager.BUNDLED, ModelManager.modelChoices(app).single { it.current }.key)
        TranscriptionRun.clearState()
    }

    @Test fun historyScreenClearsRecordedRuns() {
        BenchmarkStore.record(app, BenchmarkRun(1L, "tiny", "a.wav", TranscriptionMetrics()))
        compose.activityRule.scenario.recreate()
        compose.onNodeWithText("a.wav", substring = true).assertExists()
        compose.onNodeWithText(app.getString(R.string.benchmark_clear_history)).performClick()
        compose.onAllNodes(hasText(app.getString(R.string.benchmark_clear_history)) and hasClickAction()).onLast().performClick()
        assertTrue(BenchmarkStore.load(app).isEmpty())
    }
}
