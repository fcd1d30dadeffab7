/*
 * Records a microphone take in a foreground service, streams 16 kHz mono audio to the
 * transcription engine and publishes the finished transcript through TranscriptionRun. A START
 * intent runs begin, which enters the foreground, reserves the single live-recording slot and
 * connects MicrophoneStream to the engine stream. A 100 ms poll on the main handler feeds elapsed
 * time and level bars into the shared state flow. finish marks the take as stopping and stops
 * capture; the engine's result or error callback then calls settle, which publishes, releases the
 * reservation and stops the service, while discard and abort drop a take without publishing.
 * Engine callbacks and capture errors are posted to the main looper and ignored once their take is
 * no longer the current one.
 */
package org.peldetor.transcriber

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.widget.Toast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.obtetra.api.ITranscriptionCallback
import org.obtetra.api.StreamRequest
import org.obtetra.api.TranscriptionError

/**
 * Foreground service that records from the microphone and streams the audio
 * to the transcription engine. The finished take is published through
 * [TranscriptionRun].
 */
class RecordingForegroundService : Service() {

    /**
     * Every engine callback and capture error is posted here, so removeCallbacksAndMessages(null)
     * in settle and discard clears pending polls and stale posts together.
     */
    private val main = Handler(Looper.getMainLooper())

    /**
     * Per-take state; callbacks compare against it by identity (take === current), which is how
     * they detect a take that has already settled or been dropped.
     */
    private class Take(
        val startedAt: Long,
        val name: String,
        val model: String?,
    ) {
        var capture: MicrophoneStream? = null
        var stream: AudioStream? = null
        /** The level meter is written by the capture thread and read on main. */
        @Volatile var level = 0f
        var text: String = ""
        val segments: MutableList<TranscriptSegment> = mutableListOf()
        // Set once by finish; it blocks a repeated finish, ends the poll loop and keeps a later
        // capture error from marking the take interrupted.
        var stopping = false
        /** Capture stopped on its own during the take. */
        var interrupted = false
    }

    private var take: Take? = null
    /**
     * True only after reserveLiveRecording succeeded, so releaseReservation never releases a slot
     * this service did not get.
     */
    private var reserved = false
    private var inForeground = false

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Uses finish rather than discard, so the take still settles and its transcript is published.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        // Swiped from recents: stop capture and let the result arrive.
        finish()
        super.onTaskRemoved(rootIntent)
    }

    override fun onDestroy() {
        // Drop any take still running and release the reservation.
        discard()
        instance = null
        super.onDestroy()
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            // A START while a take exists is ignored instead of restarting the recording.
            START -> if (take == null) begin()
            STOP -> finish()
            // Missing or unknown action: stop unless a take is running.
            else -> if (take == null) shutDown()
        }
        // The system will not recreate the service with a null intent after killing it.
        return START_NOT_STICKY
    }

    /**
     * Goes to the foreground, reserves the live slot and opens the stream and
     * the microphone; any failure aborts the take.
     */
    private fun begin() {
        try {
            val nm = getSystemService(NotificationManager::class.java)
            nm.createNotificationChannel(
                NotificationChannel(CHANNEL, getString(R.string.recording), NotificationManager.IMPORTANCE_LOW)
            )
            // On API 30+ the microphone type is needed to capture while backgrounded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Entered before any check can fail, so a service launched with
                // startForegroundService reaches the foreground even when the take is then
                // aborted.
                startForeground(ID, notification(false), android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
            } else {
                startForeground(ID, notification(false))
            }
            inForeground = true

            // check throws IllegalStateException on false, which lands in the catch below: the
            // take is aborted and a failure toast is shown.
            check(localRecording(this))
            // If the slot is already taken this throws before reserved is set, so abort leaves the
            // other holder's reservation alone.
            check(TranscriptionRun.reserveLiveRecording())
            reserved = true

            val startedAt = SystemClock.elapsedRealtime()
            // Locale.ROOT keeps the digits of the timestamp in the name the same whatever the
            // device locale is.
            val name = getString(R.string.record_name, SimpleDateFormat("yyyy-MM-dd HH-mm", Locale.ROOT).format(Date()))
            val model = ModelManager.activeDisplayName(this)
            val current = Take(startedAt, name, model)
            // Stored before the stream and microphone are opened, so a failure below lets discard
            // cancel and stop whatever was already created.
            take = current
            mutableState.value = RecordingUi(elapsedMs = 0, levels = emptyList(), live = true)

            val stream = TranscriptionEngine.get(this).openStream(
                StreamRequest().apply {
                    sampleRate = 16_000
                    channels = 1
                    languageHint = ModelManager.language(this@RecordingForegroundService)
                },
                report(current),
            )
            current.stream = stream
            // Ask the engine for segment timestamps.
            stream.reportTimestamps = true
            val capture = MicrophoneStream(
                stream = stream,
                onLevel = { current.level = it },
                onError = {
                    // Capture stopped on its own; finish with what arrived
                    // and mark the take as interrupted.
                    main.post { if (this.take === current && !current.stopping) {
                        current.interrupted = true
                        finish()
                    } }
                },
                done = stream::endOfStream,
            )
            current.capture = capture
            // The stream is started before capture, so it is open when the first audio arrives; a
            // false from capture.start aborts the take through check.
            stream.start()
            check(capture.start())
            poll(current)
        } catch (error: Exception) {
            abort()
            Toast.makeText(this, R.string.record_failed, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns as soon as the take is replaced or stopping, or when the state was cleared. Each
     * tick appends one level and keeps the last 28, so after 2.8 s the list is full and the oldest
     * bar drops every 100 ms.
     */
    private fun poll(current: Take) {
        if (take !== current || current.stopping) return
        val now = mutableState.value ?: return
        mutableState.value = now.copy(
            elapsedMs = SystemClock.elapsedRealtime() - current.startedAt,
            levels = (now.levels + current.level).takeLast(LEVEL_BARS),
        )
        main.postDelayed({ poll(current) }, 100)
    }

    /** Stops capture and asks for the result; [settle] arrives when it lands. */
    private fun finish() {
        val current = take ?: return
        // Makes finish idempotent: the Stop action, stop() and onTaskRemoved can all reach it for
        // the same take.
        if (current.stopping) return
        current.stopping = true
        // Feedback immediately.
        mutableState.value = mutableState.value?.copy(finishing = true, elapsedMs = SystemClock.elapsedRealtime() - current.startedAt)
        current.capture?.stop()
        // Switch the notification to the transcribing state.
        getSystemService(NotificationManager::class.java).notify(ID, notification(true))
    }

    /**
     * Binder callbacks are moved to the main thread before touching the take or the state flow.
     */
    private fun report(current: Take): ITranscriptionCallback =
        object : ITranscriptionCallback.Stub() {
            override fun onTranscriptionProgress(text: String?) {
                main.post { if (take === current && text != null) {
                    // Progress replaces the whole text instead of appending, and is kept so an
                    // error can still settle with the partial transcript.
                    current.text = text
                    mutableState.value = mutableState.value?.copy(text = text)
                } }
            }

            override fun onTranscriptionSegment(startMs: Long, endMs: Long, text: String?) {
                main.post { if (take === current && !text.isNullOrBlank()) {
                    current.segments += TranscriptSegment(startMs, endMs, text)
                } }
            }

            override fun onTranscriptionResult(text: String?) {
                // A take flagged interrupted still publishes its text, but with the
                // recording-failed message attached as its error.
                main.post { if (take === current) settle(current, text.orEmpty(), if (current.interrupted) getString(R.string.record_failed) else null) }
            }

            override fun onTranscriptionError(error: TranscriptionError?) {
                main.post { if (take === current) {
                    val message = when (error?.type) {
                        // A type of zero selects the needs-model string; any other error uses the
                        // engine's message, falling back to the generic failure string when it is
                        // blank.
                        0.toByte() -> getString(R.string.ime_needs_model)
                        else -> error?.message?.takeIf { it.isNotBlank() } ?: getString(R.string.transcribe_failed)
                    }
                    settle(current, current.text, message)
                } }
            }
        }

    /**
     * take is cleared first so later posts for this take are ignored. Blank text with no error
     * becomes the no-speech string, blank text with an error stays empty, and success is true only
     * for non-blank text.
     */
    private fun settle(current: Take, text: String, error: String?) {
        current.capture?.stop()
        take = null
        main.removeCallbacksAndMessages(null)
        // Read before the state is cleared below; it falls back to 0 if the state is already gone.
        val elapsed = mutableState.value?.elapsedMs ?: 0L
        mutableState.value = null
        TranscriptionRun.publishLiveRecording(
            this,
            TranscribeUi(
                fileName = current.name,
                text = text.ifBlank { if (error == null) getString(R.string.transcribe_no_speech) else "" },
                running = false,
                error = error,
                modelName = current.model,
                metrics = TranscriptionMetrics(audioDurationMs = elapsed),
                segments = current.segments.toList(),
            ),
            keep = text.isNotBlank(),
        )
        releaseReservation()
        shutDown()
    }

    /** Drops the take without touching the results store. */
    private fun discard() {
        // Publishes nothing. A second call finds take null and reserved false, so it only clears
        // the state again.
        val current = take
        take = null
        main.removeCallbacksAndMessages(null)
        current?.capture?.stop()
        // Cancel the stream rather than waiting for a result.
        current?.stream?.cancel()
        mutableState.value = null
        releaseReservation()
    }

    /**
     * Used when begin fails and by cancel(); unlike settle it gives no result and stops the
     * service at once.
     */
    private fun abort() {
        discard()
        shutDown()
    }

    private fun releaseReservation() {
        if (reserved) {
            TranscriptionRun.releaseLiveRecording()
            reserved = false
        }
    }

    private fun shutDown() {
        if (inForeground) {
            // Guarded so that a service that never entered the foreground skips stopForeground and
            // only calls stopSelf.
            stopForeground(STOP_FOREGROUND_REMOVE)
            inForeground = false
        }
        stopSelf()
    }

    private fun notification(settling: Boolean): Notification {
        // Tapping the notification brings the existing MainActivity to the top instead of stacking
        // a new one.
        val open = PendingIntent.getActivity(
            this, ID,
            Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP),
            PendingIntent.FLAG_IMMUTABLE,
        )
        val builder = Notification.Builder(this, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_btn_speak_now)
            .setContentTitle(getString(if (settling) R.string.notif_transcribing else R.string.recording))
            .setContentIntent(open)
            .setVisibility(Notification.VISIBILITY_PRIVATE)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
        // The Stop action is offered only while recording; it sends a STOP intent that reaches
        // finish through onStartCommand.
        if (!settling) {
            builder.addAction(
                Notification.Action.Builder(
                    null,
                    getString(R.string.action_stop),
                    PendingIntent.getService(this, ID, Intent(this, RecordingForegroundService::class.java).setAction(STOP), PendingIntent.FLAG_IMMUTABLE),
                ).build()
            )
        }
        return builder.build()
    }

    companion object {
        private const val START = "org.peldetor.transcriber.START_RECORDING"
        private const val STOP = "org.peldetor.transcriber.STOP_RECORDING"
        private const val CHANNEL = "live_recording"
        private const val ID = 2
        private const val LEVEL_BARS = 28

        /**
         * Held in the companion, so observers keep the same flow across service instances; null
         * means no take is running.
         */
        private val mutableState = MutableStateFlow<RecordingUi?>(null)
        val state: StateFlow<RecordingUi?> = mutableState

        /**
         * Set in onCreate and cleared in onDestroy; stop and cancel do nothing while it is null.
         */
        private var instance: RecordingForegroundService? = null

        /** True when no endpoint plugin is active. */
        fun localRecording(context: Context): Boolean =
            !(EndpointPlugins.plugin?.isActive(context) ?: false)

        fun start(context: Context) {
            // Starting a foreground service can be refused; report it like a
            // failed recording.
            try {
                // The platform can refuse a foreground-service start with either exception caught
                // below.
                context.startForegroundService(Intent(context, RecordingForegroundService::class.java).setAction(START))
            } catch (_: IllegalStateException) {
                Toast.makeText(context, R.string.record_failed, Toast.LENGTH_SHORT).show()
            } catch (_: SecurityException) {
                Toast.makeText(context, R.string.record_failed, Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * Calls finish directly on the running instance instead of sending a STOP intent.
         */
        fun stop() {
            instance?.finish()
        }

        /**
         * Drops the current take without publishing a result and stops the service.
         */
        fun cancel() {
            instance?.abort()
        }
    }
}
