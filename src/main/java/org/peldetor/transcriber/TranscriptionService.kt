/*
 * Exposes the transcription engine to bound clients over AIDL. Batch requests are queued on one
 * worker thread and return a session whose cancel sets a token shared with the queued job. Streams
 * are opened on the engine and kept in a synchronized set until their completion callback removes
 * them. Each stream is wrapped in a binder that forwards write, close and cancel. While
 * BenchmarkBatchGate reports active, both entry points refuse work and return null, and onDestroy
 * cancels tracked streams before stopping the worker.
 */
package org.peldetor.transcriber

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.ParcelFileDescriptor
import android.os.RemoteException
import java.util.Collections
import java.util.LinkedHashSet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.obtetra.api.ITranscriptionCallback
import org.obtetra.api.ITranscriptionService
import org.obtetra.api.ITranscriptionSession
import org.obtetra.api.ITranscriptionStream
import org.obtetra.api.StreamRequest
import org.obtetra.api.TranscriberCapabilities
import org.obtetra.api.TranscriptionRequest

/**
 * Bound AIDL transcription service.
 *
 * Batch [transcribe] calls run on a single worker thread so the binder returns an [ITranscriptionSession]
 * promptly while segment callbacks arrive asynchronously.
 */
class TranscriptionService : Service() {

    /**
     * With one thread, batch jobs run strictly one after another in submission order, so a long
     * job delays every later request.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /** Tracked so they can be cancelled if the service is destroyed while streams are running. */
    private val streams: MutableSet<AudioStream> = Collections.synchronizedSet(LinkedHashSet())

    private val binder = object : ITranscriptionService.Stub() {
        override fun getCapabilities(): TranscriberCapabilities =
            TranscriptionEngine.get(applicationContext).capabilities()

        override fun transcribe(
            audio: ParcelFileDescriptor?,
            request: TranscriptionRequest?,
            callback: ITranscriptionCallback?,
        ): ITranscriptionSession? {
            if (callback != null && audio != null) {
                // A refused request still owns the descriptor, so it is closed here before
                // returning null.
                if (BenchmarkBatchGate.isActive()) {
                    try {
                        audio.close()
                    } catch (e: Exception) {
                        // ignore
                    }
                    return null
                }
                // The same token is captured by the queued job and by the returned session, which
                // is how a client's cancel reaches the engine run.
                val token = CancellationToken()
                executor.execute {
                    // A client that died mid-run makes its callback throw; nobody is left to tell,
                    // and an uncaught throw here would end the whole process.
                    try {
                        TranscriptionEngine.get(applicationContext).transcribe(audio, request, callback, token)
                    } catch (e: RemoteException) {
                        // ignore
                    }
                }
                return object : ITranscriptionSession.Stub() {
                    override fun cancel() {
                        token.cancel()
                    }
                }
            }
            // Reached when the callback is null, since no result could be delivered; the
            // descriptor passed in is closed so it is not held open.
            if (audio != null) {
                try {
                    audio.close()
                } catch (e: Exception) {
                    // ignore
                }
            }
            return null
        }

        override fun openStream(
            request: StreamRequest?,
            callback: ITranscriptionCallback?,
        ): ITranscriptionStream? {
            if (callback == null || BenchmarkBatchGate.isActive()) return null
            val stream = TranscriptionEngine.get(applicationContext)
                .openStream(request, callback)
            // Added before start so that a completion callback firing early finds the stream to
            // remove, instead of leaving a stale entry behind.
            streams.add(stream)
            stream.start { streams.remove(stream) }
            return object : ITranscriptionStream.Stub() {
                override fun writeAudio(pcm: ByteArray?) {
                    stream.write(pcm)
                }

                override fun close() {
                    stream.close()
                }

                override fun cancel() {
                    stream.cancel()
                }
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onDestroy() {
        // A synchronizedSet must be locked by hand while iterating it, which also keeps concurrent
        // add calls out until the set is cleared.
        synchronized(streams) {
            for (s in streams) s.cancel()
            streams.clear()
        }
        // shutdownNow interrupts a running batch job and discards any still queued.
        executor.shutdownNow()
        super.onDestroy()
    }
}
