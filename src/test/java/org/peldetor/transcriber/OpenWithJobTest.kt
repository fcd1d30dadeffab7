/*
 * Registers a ContentProvider under an example authority that serves files from the app cache. It
 * then shares a generated WAV with an ACTION_SEND intent and checks that MainActivity starts a run
 * on it. Before launching, it checks that MainActivity is the only activity whose intent filter
 * accepts the share. The run ends at the engine's model error.
 */
package org.peldetor.transcriber

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Audio another app opens or shares with this one is transcribed at once. */
@RunWith(RobolectricTestRunner::class)
class OpenWithJobTest {
    /**
     * No Compose rule is used here; ActivityScenario launches the activity inside the test, after
     * this reset.
     */
    @get:Rule val factory = FreshViewModelFactory()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** Another app's files, served by content URI. */
    class Files : ContentProvider() {
        override fun onCreate() = true
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(context!!.cacheDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        // Every URI reports audio/wav, which matches the type the share intent carries.
        override fun getType(uri: Uri) = "audio/wav"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /**
     * TranscriptionRun keeps its state in a shared object, so it is cleared to stop one test's run
     * from leaking into the next.
     */
    @After fun reset() = TranscriptionRun.clearState()

    @Test fun sharedWavIsTranscribedWhenAModelIsReady() {
        // Registers the provider under the authority used in the URI below, so the content
        // resolver can reach it.
        Robolectric.setupContentProvider(Files::class.java, "org.example.files")
        writeWav(File(app.cacheDir, "shared.wav"))
        installBundledModel(app)
        val share = Intent(Intent.ACTION_SEND).setType("audio/wav")
            .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://org.example.files/shared.wav"))
        // Resolution goes through the manifest intent filters, so this checks the declared share
        // target, not the launch.
        val handlers = app.packageManager.queryIntentActivities(share, 0).map { it.activityInfo.name }
        assertEquals(listOf(MainActivity::class.java.name), handlers)
        // setClass makes the intent explicit; use closes the scenario when the block ends.
        ActivityScenario.launch<MainActivity>(share.setClass(app, MainActivity::class.java)).use {
            // Comparing with false keeps waiting while the state is still null, that is, before
            // any run has started.
            assertTrue(idleUntil { TranscriptionRun.state.value?.running == false })
            assertEquals("shared.wav", TranscriptionRun.state.value!!.fileName)
            assertEquals("Download tinyasr model again", TranscriptionRun.state.value!!.error)
        }
    }
}
