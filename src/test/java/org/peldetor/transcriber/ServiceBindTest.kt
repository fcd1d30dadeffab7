package org.peldetor.transcriber

import android.app.Application
import android.content.ComponentName
import android.content.Intent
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
import org.obtetra.api.TranscriptionError
import org.obtetra.api.TranscriptionRequest
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Another app binding the AIDL service. */
@RunWith(RobolectricTestRunner::class)
class ServiceBindTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test fun boundServiceReportsCapabilitiesAndTranscriptionErrors() {
        val binder = Robolectric.buildService(TranscriptionService::class.java).create().get()
            .onBind(Intent().setComponent(ComponentName(app, TranscriptionService::class.java)))
        val service = ITranscriptionService.Stub.asInterface(binder)
        assertFalse(service.capabilities.modelReady)
        installBundledModel(app)
        val failed = CountDownLatch(1)
        var error: TranscriptionError? = null
        val callback = object : ITranscriptionCallback.Stub() {
            override fun onTranscriptionProgress(text: String?) = Unit
            override fun onTranscriptionSegment(startMs: Long, endMs: Long, text: String?) = Unit
            override fun onTranscriptionResult(text: String?) = Unit
            override fun onTranscriptionError(e: TranscriptionError?) { error = e; failed.countDown() }
        }
        val wav = writeWav(File(app.cacheDir, "bound.wav"))
        val session = service.transcribe(ParcelFileDescriptor.open(wav, ParcelFileDescriptor.MODE_READ_ONLY), TranscriptionRequest(), callback)
        assertNotNull(session)
        assertTrue(failed.await(20, TimeUnit.SECONDS))
        assertTrue(error!!.message.contains("model"))
    }
}
