package org.peldetor.transcriber

import android.content.Context
import android.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Process-wide registry of in-flight model downloads. Downloads run on the
 * registry's own coroutine scope, and [state] is what the model UI observes.
 * Each started download also starts [ModelDownloadService].
 */
object ModelDownloads {
    /** State for one running transfer: which model (null for the VAD download), and
     *  its progress (0-100, or -1 when the total size is unknown). */
    data class Transfer(val model: WhisperModel?, val percent: Int = 0)

    /** A human-readable status line, and whether it reports an error. */
    data class Status(val message: String, val error: Boolean)

    data class Snapshot(
        val active: Map<String, Transfer> = emptyMap(),
        val failed: Set<String> = emptySet(),
        val vadPercent: Int = -1,
        val status: Status? = null,
    )

    private const val VAD = "@vad"

    /**
     * SupervisorJob keeps one failed download from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val jobs = mutableMapOf<String, Job>()
    private val _state = MutableStateFlow(Snapshot())
    val state: StateFlow<Snapshot> = _state.asStateFlow()

    /**
     * Download one whisper model. [activate] sets it as the active model on
     * success. When [label] is non-null, progress and outcome are reported
     * through [Snapshot.status]; pass null for a background download to stay quiet.
     */
    fun model(context: Context, model: WhisperModel, activate: Boolean, label: String?) {
        val ctx = context.applicationContext
        val name = model.fileName
        val status = label?.let { Status(ctx.getString(R.string.status_ellipsis, it), false) }
        start(
            ctx, name, Transfer(model),
            status,
            transfer = { onProgress, isCancelled ->
                ModelManager.download(ctx, model, onProgress, isCancelled)
            },
            completed = {
                if (activate) ModelManager.setActive(ctx, name)
                label?.let { Status(ctx.getString(R.string.status_ready_active, model.displayName), false) }
            },
            tick = { percent ->
                if (label != null && percent >= 0) Status(ctx.getString(R.string.status_pct, label, percent), false) else null
            },
            failure = { Status(ctx.getString(R.string.status_download_failed_named, model.displayName), true) },
        )
    }

    /** Download the VAD model (the sherpa variant when [sherpa] is set) and enable
     *  silence skipping on success. */
    fun vad(context: Context, sherpa: Boolean) {
        val ctx = context.applicationContext
        start(ctx, VAD, Transfer(null),
            status = null,
            transfer = { onProgress, isCancelled ->
                if (sherpa) {
                    ModelManager.downloadSherpaVad(ctx, onProgress, isCancelled)
                } else {
                    ModelManager.downloadVad(ctx, onProgress, isCancelled)
                }
            },
            completed = { ModelManager.setSkipSilence(ctx, true); null },
            tick = { null },
            failure = { Status(ctx.getString(R.string.status_vad_failed), true) },
        )
    }

    private fun start(
        ctx: Context,
        key: String,
        initial: Transfer,
        status: Status?,
        transfer: ((Long, Long) -> Unit, () -> Boolean) -> Unit,
        completed: () -> Status?,
        tick: (Int) -> Status?,
        failure: () -> Status,
    ) {
        // A second request for a key that is already downloading is ignored, and its callbacks are
        // not used.
        if (key in jobs) return  // already running
        lateinit var job: Job
        // Started lazily so that jobs[key] and the initial state are in place before the body can
        // run. With Main.immediate an eager launch could reach the finally block first and leave a
        // stale jobs entry. lateinit lets the progress guard refer to this same job.
        job = scope.launch(start = CoroutineStart.LAZY) {
            var finalStatus: Status? = null
            var failed = false
            var cancelled = false
            try {
                withContext(Dispatchers.IO) {
                    var lastPercent = 0
                    transfer(
                        { received, total ->
                            val percent = if (total > 0) (received * 100 / total).toInt().coerceIn(0, 100) else -1
                            // Only changed values are posted, so at most about 102 ticks reach the
                            // main thread. lastPercent starts at 0, so an initial 0 is not posted.
                            if (lastPercent != percent) {
                                lastPercent = percent
                                // Coalesce progress ticks to the main thread; guard so a
                                // queued tick can't repaint a transfer that already ended.
                                scope.launch {
                                    // Identity check: a tick queued by an earlier job for the same
                                    // key, or one arriving after this job ended, is dropped.
                                    if (jobs[key] != job || !job.isActive) return@launch
                                    val cur = _state.value
                                    val transfers = cur.active + (key to initial.copy(percent = percent))
                                    // An unknown size (-1) still shows the VAD download as running
                                    // at 0.
                                    val vad = if (key == VAD) maxOf(0, percent) else cur.vadPercent
                                    val tickStatus = tick(percent)
                                    _state.value = cur.copy(active = transfers, vadPercent = vad, status = tickStatus ?: cur.status)
                                }
                            }
                        },
                        { !isActive },
                    )
                }
                // Runs on the main scope after the IO block returns, so setActive and
                // setSkipSilence happen only on success.
                finalStatus = completed()
                StateLog.log("model download finished: ${initial.model?.fileName ?: key}")
            } catch (e: CancellationException) {
                cancelled = true
            } catch (e: ModelManager.CancelledDownloadException) {
                cancelled = true
            } catch (e: Exception) {
                failed = true
                finalStatus = failure()
                Log.w("PeldetorDownload", "Model download failed (${e.javaClass.simpleName})")
                StateLog.log("model download failed: $key (${e.javaClass.simpleName})")
            } finally {
                if (cancelled) {
                    // Clear the status line that was shown for this download.
                    if (status != null) finalStatus = Status("", false)
                    StateLog.log("model download cancelled: $key")
                }
                jobs.remove(key)
                val cur = _state.value
                _state.value = cur.copy(
                    active = cur.active - key,
                    failed = if (failed && key != VAD) cur.failed + key else cur.failed,
                    vadPercent = if (key == VAD) -1 else cur.vadPercent,
                    status = finalStatus ?: cur.status,
                )
            }
        }
        jobs[key] = job
        val cur = _state.value
        _state.value = cur.copy(
            active = cur.active + (key to initial),
            failed = cur.failed - key,
            vadPercent = if (key == VAD) 0 else cur.vadPercent,
            status = status ?: cur.status,
        )
        ModelDownloadService.start(ctx)
        StateLog.log("model download started: $key")
        job.start()
    }

    /** Cancel one download. */
    fun cancel(id: String) {
        // Unknown ids are ignored. The job's finally block removes it from jobs and from the
        // state.
        jobs[id]?.cancel()
    }

    fun cancelVad() {
        cancel(VAD)
    }

    /** Cancel every in-flight download. */
    fun cancelAll() {
        // Iterates over a copy, so removals made by each job's finally block cannot disturb the
        // loop.
        jobs.values.toList().forEach { it.cancel() }
    }

    /** Acknowledge a failure marker. */
    fun clearFailure(id: String) {
        val cur = _state.value
        _state.value = cur.copy(failed = cur.failed - id)
    }
}
