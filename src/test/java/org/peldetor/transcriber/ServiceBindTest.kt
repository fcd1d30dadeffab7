/*
 * Creates TranscriptionService with Robolectric and turns its onBind binder into
 * ITranscriptionService, the way a bound client would see it. File and stream runs then report
 * through a callback whose only reaction is to store the error and open a latch. Model files pass
 * the readiness check, but the engine still fails on them, so each test waits for
 * onTranscriptionError. One test makes a client's callback throw DeadObjectException. It then
 * checks that a second client still gets its error and that no uncaught exception reaches the
 * default handler.
 */
package org.peldetor.transcriber

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.DeadObjectException
import android.os.ParcelFileDescriptor
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.obtetra.api.ITranscriptionCallback
import org.obtetra.api.ITranscriptionService
import org.obtetra.api.StreamRequest
import org.obtetra.api.TranscriptionError
import org.obtetra.api.TranscriptionRequest
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Another app binding the AIDL service. */
@RunWith(RobolectricTestRunner::class)
class ServiceBindTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * The count is 1, so the first error opens it; later errors leave it open.
     */
    private val failed = CountDownLatch(1)
    /**
     * Written on the reporting thread before countDown, so the value is visible to the test once
     * await returns.
     */
    private var error: TranscriptionError? = null
    private val callback = object : ITranscriptionCallback.Stub() {
        override fun onTranscriptionProgress(text: String?) = Unit
        override fun onTranscriptionSegment(startMs: Long, endMs: Long, text: String?) = Unit
        override fun onTranscriptionResult(text: String?) = Unit
        override fun onTranscriptionError(e: TranscriptionError?) { error = e; failed.countDown() }
    }

    /**
     * asInterface finds the local Stub behind the binder, so calls go straight to the service
     * object without parcelling.
     */
    private fun bind(): ITranscriptionService = ITranscriptionService.Stub.asInterface(
        Robolectric.buildService(TranscriptionService::class.java).create().get()
            .onBind(Intent().setComponent(ComponentName(app, TranscriptionService::class.java))))

    @Test fun boundServiceReportsCapabilitiesAndTranscriptionErrors() {
        val service = bind()
        // Checked before installBundledModel, when no model files exist yet.
        assertFalse(service.capabilities.modelReady)
        installBundledModel(app)
        val wav = writeWav(File(app.cacheDir, "bound.wav"))
        val session = service.transcribe(ParcelFileDescriptor.open(wav, ParcelFileDescriptor.MODE_READ_ONLY), TranscriptionRequest(), callback)
        assertNotNull(session)
        // Returns false if no error arrives within 20 s, which fails the test.
        assertTrue(failed.await(20, TimeUnit.SECONDS))
        assertTrue(error!!.message.contains("model"))
    }

    @Test fun aClientThatDiesMidRunLeavesTheServiceUp() {
        val crashed = CountDownLatch(1)
        // The previous handler is kept so the finally block can put it back for later tests.
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, _ -> crashed.countDown() }
        try {
            // Default leaves every callback empty except the error one, which acts as if the
            // client process had died.
            val gone = object : ITranscriptionCallback.Default() {
                override fun onTranscriptionError(e: TranscriptionError?) = throw DeadObjectException()
            }
            val service = bind()
            val wav = writeWav(File(app.cacheDir, "gone.wav"))
            service.transcribe(ParcelFileDescriptor.open(wav, ParcelFileDescriptor.MODE_READ_ONLY), TranscriptionRequest(), gone)
            // This run uses the latch callback, so its error shows that the service kept serving
            // after the first client's failure.
            service.transcribe(ParcelFileDescriptor.open(wav, ParcelFileDescriptor.MODE_READ_ONLY), TranscriptionRequest(), callback)
            assertTrue(failed.await(20, TimeUnit.SECONDS))
            // Any uncaught exception within one second would open the crashed latch and fail the
            // test.
            assertFalse(crashed.await(1, TimeUnit.SECONDS))
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    @Test fun streamedAudioReachesTheEngine() {
        installBundledModel(app)
        // 16 kHz mono. The 32,000 zero bytes below are one second of silence if samples are
        // 16-bit.
        val stream = bind().openStream(StreamRequest().apply { sampleRate = 16_000; channels = 1 }, callback)!!
        stream.writeAudio(ByteArray(32_000))
        // The error is awaited only after close, since closing ends the stream.
        stream.close()
        assertTrue(failed.await(20, TimeUnit.SECONDS))
        assertTrue(error!!.message.contains("model"))
    }
}
