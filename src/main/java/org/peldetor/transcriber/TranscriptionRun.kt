/*
 * Runs one transcription at a time for the whole process. Every file entry point goes through
 * startInternal. It claims a CancellationToken under the object's lock, publishes an initial
 * TranscribeUi to state, starts the foreground service and launches the decoding job on a
 * background scope. The job feeds progress, partial text and metrics into the same state flow,
 * then settles on success, failure or cancellation. Its finally block frees the slot, then calls
 * onFinished and, for persisted runs, chainBatch, which uses the lock-guarded queue, position and
 * batchId to start the next batch item. Live recording shares the slot through a separate flag,
 * and cancel, dismiss and restore reset state or refill it from the transcript store.
 */
package org.peldetor.transcriber

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * Process-wide single source of truth for the transcription workflow.
 *
 * The run is launched on this object's own SupervisorJob scope, so it
 * outlives the UI; [TranscriptionForegroundService] is started alongside it.
 *
 * Only one run can be in progress at a time. start() launches a new run and
 * returns whether it was accepted.
 */
object TranscriptionRun {
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so later runs can still
     * launch on it; Dispatchers.IO hosts the blocking decode and file access.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Null means nothing to show. Every later update in this object uses ?.copy, so once a cancel,
     * dismiss or clear has nulled the state, the job's remaining updates do nothing.
     */
    private val _state = MutableStateFlow<TranscribeUi?>(null)
    val state: StateFlow<TranscribeUi?> = _state
    /**
     * Incremented each time a transcript is written to history, so observers know to reload; only
     * the change matters, not the count.
     */
    private val _historyUpdates = MutableStateFlow(0L)
    val historyUpdates: StateFlow<Long> = _historyUpdates

    /**
     * Set under the lock when a run is accepted and cleared in that run's finally block, and only
     * if it still holds that run's token.
     */
    @Volatile private var token: CancellationToken? = null
    /**
     * Set by reserveLiveRecording and cleared by releaseLiveRecording, so a live recording blocks
     * file runs the same way a token does.
     */
    @Volatile private var liveRecording: Boolean = false

    /** Whether a run is currently in progress. */
    val running: Boolean get() = token != null || liveRecording

    // Sequential batch queue. Picking N files queues all but the first up
    // front; each persisted run, when it finishes, pulls the next item off
    // the queue. A cancel clears the remaining queue instead.
    // batchPosition is the running item's 0-based position within the
    // original batch and batchTotal the batch size, so the UI can keep
    // saying which file of how many is being transcribed even as the queue
    // shrinks. Reset per startFiles() call; chainBatch() increments it as it
    // pulls each item.
    private val batchQueue = ArrayDeque<BatchItem>()
    /**
     * Example: for three files, startFiles sets position 0 and total 3; chainBatch then raises the
     * position to 1 and 2 as it pulls the second and third files.
     */
    private var batchPosition = 0
    private var batchTotal = 0
    // Monotonic per-startFiles-call id; chainBatch only pulls from the
    // queue if its run's id matches the current one, so a late-finishing
    // run never touches a queue that a newer startFiles() call has since
    // repopulated.
    private var batchId = 0L

    /**
     * Single-file run; queues nothing and kicks off one run immediately.
     * [range] restricts the run to a sub-range of the source file.
     */
    fun start(
        context: Context,
        uri: Uri,
        name: String,
        source: Uri?,
        onFinished: () -> Unit = {},
        range: AudioRange? = null,
    ): Boolean = startInternal(context, uri, name, source, { onFinished() }, persistTranscript = true, range = range)

    /**
     * Transcribe one slice of a longer recording without disturbing the
     * durable single-entry transcript/history used by file transcription.
     */
    fun startEphemeral(
        context: Context,
        uri: Uri,
        name: String,
        source: Uri?,
        range: AudioRange? = null,
    ): Boolean = startInternal(
        context,
        uri,
        name,
        source,
        onFinished = {},
        persistTranscript = false,
        allowBatch = false,
        ephemeral = true,
        range = range,
    )

    /**
     * Start a transcription for a configuration benchmark. It is allowed
     * while the benchmark gate is active, and nothing is persisted.
     *
     * [onFinished] receives the run's result.
     */
    internal fun startForBenchmark(
        context: Context,
        uri: Uri,
        name: String,
        source: Uri?,
        onFinished: (TranscriptionRunResult) -> Unit,
    ): Boolean {
        // allowBatch = true lets this run start while BenchmarkBatchGate is active, which the
        // other file entry points refuse. Because persistTranscript is false, chainBatch is never
        // called after it.
        return startInternal(
            context,
            uri,
            name,
            source,
            onFinished,
            persistTranscript = false,
            allowBatch = true,
        )
    }

    /**
     * Start a batch of transcriptions: the first file begins immediately,
     * the rest are queued and started automatically, one after another, as
     * each previous run finishes (see [chainBatch]).
     */
    fun startFiles(
        context: Context,
        items: List<Pair<Uri, String>>,
        range: AudioRange? = null,
        denoise: Boolean = false,
    ): Boolean {
        // An empty list starts nothing and leaves any existing queue untouched.
        if (items.isEmpty()) return false
        // Returning from inside the synchronized block exits the function, so a refused call never
        // rebuilds the queue; the new id is read while the lock is still held.
        val id = synchronized(this) {
            if (running || BenchmarkBatchGate.isActive()) return false
            batchQueue.clear()
            // Only the items after the first are queued, because the first one runs directly
            // below. Example: [a, b, c] queues b, then c, with batchTotal 3.
            items.drop(1).forEach { (uri, name) -> batchQueue.addLast(BatchItem(uri, name, range, denoise)) }
            batchPosition = 0
            batchTotal = items.size
            // Bumping the id orphans any earlier run that is still finishing: its chainBatch sees
            // a stale id and returns without touching this queue.
            batchId++
            batchId
        }
        val (firstUri, firstName) = items.first()
        // startInternal checks running and the gate again under its own lock; the first item keeps
        // the default batchIndex of 0.
        val started = startInternal(
            context,
            firstUri,
            firstName,
            originalSource = firstUri,
            onFinished = {},
            persistTranscript = true,
            batchTotal = items.size,
            batchId = id,
            range = range,
            denoise = denoise,
        )
        // If the slot was taken between the two lock holds, the queue just built is discarded so
        // no later run pulls from it.
        if (!started) {
            synchronized(this) {
                batchQueue.clear()
                batchTotal = 0
            }
        }
        return started
    }

    /**
     * Shared path for every file run. It returns false with no side effects when the slot is
     * taken, or when the benchmark gate is active and allowBatch is false. Otherwise it returns
     * true as soon as the job is launched, before any decoding, and the outcome is reported only
     * through state, onFinished and chainBatch.
     */
    private fun startInternal(
        context: Context,
        uri: Uri,
        fileName: String,
        originalSource: Uri?,
        onFinished: (TranscriptionRunResult) -> Unit,
        persistTranscript: Boolean,
        allowBatch: Boolean = false,
        ephemeral: Boolean = false,
        batchIndex: Int = 0,
        batchTotal: Int = 0,
        batchId: Long = 0L,
        range: AudioRange? = null,
        denoise: Boolean = false,
    ): Boolean {
        val appContext = context.applicationContext
        // The same token is installed as the slot holder, checked by the engine for cancellation,
        // and compared in finally before the slot is cleared.
        val t = CancellationToken()
        synchronized(this) {
            // running also counts a reserved live recording, so file runs and live recordings
            // exclude each other.
            if (running || (BenchmarkBatchGate.isActive() && !allowBatch)) return false
            token = t
        }
        // Captured once and reused for the log, the state and the benchmark record, so all three
        // name the model that was active at start.
        val modelName = ModelManager.activeDisplayName(appContext)

        // A fresh persisted run invalidates the previously stored transcript.
        if (persistTranscript) TranscriptStore.clear(appContext)

        // Flag runs that go through an active endpoint plugin.
        val endpointPlugin = EndpointPlugins.plugin
        // With no plugin set, the safe call yields null, which is not equal to true, so the run is
        // marked as not using a plugin.
        val pluginReady = endpointPlugin?.isActive(appContext) == true

        // Publish state synchronously before launching the async job, so
        // callers that check state right after start() returns see the run
        // is in progress.
        _state.value = TranscribeUi(
            fileName = fileName,
            text = "",
            running = true,
            error = null,
            sourceUri = originalSource,
            modelName = modelName,
            batchIndex = batchIndex,
            batchTotal = batchTotal,
            range = range,
            startedAtElapsedMs = SystemClock.elapsedRealtime(),
            usesEndpoint = pluginReady,
        )

        // Example: an ephemeral run over range 1000 to 5000 logs with " (ephemeral)
        // range=1000-5000ms" appended.
        val ephemeralSuffix = if (ephemeral) " (ephemeral)" else ""
        val rangeSuffix = range?.let { " range=${it.startMs}-${it.endMs}ms" }.orEmpty()
        StateLog.log("run started: file=$fileName model=$modelName$ephemeralSuffix$rangeSuffix")

        // Started for every accepted run, including ephemeral and benchmark runs, before the job
        // is launched.
        TranscriptionForegroundService.start(appContext)

        // The callbacks and the sampler below capture the job's local vars and write them from
        // other threads, so every metric read and write goes through the measured lock.
        scope.launch {
            // eta.mark turns each progress value into an estimate, which is published together
            // with the progress.
            val eta = EtaClock()
            val useMetrics = ModelManager.liveStats(appContext)
            // Memory reading taken before decoding: current and peak PSS start from it, and the
            // final snapshot subtracts its PSS to get the memory delta.
            val baseline = processMemory(appContext)
            val startedAt = SystemClock.elapsedRealtime()
            // Metrics accumulate here under [measured] and are published to
            // state together with the memory values.
            val measured = Any()
            // These stay 0 until the engine reports a positive value. onMetric ignores zero or
            // negative fields, so a later partial report cannot reset a known value.
            var durationMs = 0L
            var decodeMs = 0L
            val timing = RecognitionTiming()
            var modelLoadMs = 0L
            var modelPssMb = 0
            var modelMemoryDeltaMb = 0
            var currentPssMb = baseline.pssMb
            var freeRamMb = baseline.freeRamMb
            var peakPssMb = baseline.pssMb
            // Progress is logged only at every 25% step.
            var nextProgressLogPct = 25

            // Live metrics refresh while the run is going, only when live
            // stats are enabled; otherwise only the final snapshot below is
            // published.
            val sampler = if (useMetrics) launch {
                // Loops until finally cancels it. delay is the suspension point where cancellation
                // lands, so a pass that has started always finishes its state update.
                while (true) {
                    delay(500)
                    val now = SystemClock.elapsedRealtime()
                    val mem = processMemory(appContext)
                    // Reading all fields under measured gives a snapshot that matches onMetric's
                    // writes, which use the same lock.
                    synchronized(measured) {
                        currentPssMb = mem.pssMb
                        freeRamMb = mem.freeRamMb
                        peakPssMb = maxOf(peakPssMb, mem.pssMb)
                        _state.update {
                            it?.copy(metrics = TranscriptionMetrics(
                                durationMs, decodeMs, timing.durationAt(now), modelLoadMs,
                                modelPssMb, modelMemoryDeltaMb,
                                now - startedAt, currentPssMb, peakPssMb, freeRamMb))
                        }
                    }
                }
            } else null

            // Refreshes current memory and peak on every call, so the final published metrics
            // carry fresh readings even when the sampler never ran. Elapsed time is counted from
            // the job's own startedAt, not from the state's startedAtMs.
            fun currentMetrics() = synchronized(measured) {
                val now = SystemClock.elapsedRealtime()
                val mem = processMemory(appContext)
                currentPssMb = mem.pssMb
                freeRamMb = mem.freeRamMb
                peakPssMb = maxOf(peakPssMb, currentPssMb)
                TranscriptionMetrics(durationMs, decodeMs, timing.durationAt(now), modelLoadMs,
                    modelPssMb, modelMemoryDeltaMb,
                    now - startedAt, currentPssMb, peakPssMb, freeRamMb)
            }

            fun publishCurrentMetrics() {
                val metrics = currentMetrics()
                _state.update { it?.copy(metrics = metrics) }
            }

            // Clears running and eta and sets the error before attaching metrics, so a failed
            // state still shows the timing and memory figures; the second message goes only to the
            // log.
            fun failRun(errorMessage: String, stateLogMessage: String) {
                _state.update { it?.copy(running = false, etaMs = null, error = errorMessage) }
                publishCurrentMetrics()
                StateLog.log("run failed: file=$fileName error=$stateLogMessage")
            }

            // Starts as FAILED, so a throw before any branch assigns a result still reports
            // failure to onFinished and chainBatch.
            var result = TranscriptionRunResult.FAILED
            try {
                // A null descriptor is turned into an exception with a localized message, which
                // takes the generic failure path below.
                val segments = appContext.contentResolver.openFileDescriptor(uri, "r")?.let { pfd ->
                    TranscriptionEngine.get(appContext).transcribeToSegments(
                        audio = pfd,
                        languageHint = ModelManager.language(appContext),
                        cancellation = t,
                        onProgress = { v ->
                            val eta = eta.mark(v)
                            _state.update { it?.copy(percent = v, etaMs = eta) }
                            if (v >= nextProgressLogPct) {
                                // Raising the threshold by one step per callback means a jump is
                                // logged over later calls. Example: v = 80 against 25 logs and
                                // sets 50; the next callback at 85 logs again and sets 75.
                                nextProgressLogPct += 25
                                StateLog.log("run ${v}%: file=$fileName")
                            }
                        },
                        onPartial = { text -> _state.update { it?.copy(text = text) } },
                        onMetrics = { m ->
                            var dataChanged = false
                            synchronized(measured) {
                                // The first known duration is flagged for
                                // the UI; later values overwrite it.
                                if (m.audioDurationMs > 0L) {
                                    // True only while the stored duration is still 0, so the flag
                                    // is raised for the first positive duration only.
                                    dataChanged = dataChanged || durationMs == 0L
                                    durationMs = m.audioDurationMs
                                }
                                if (m.decodeMs > 0L) decodeMs = m.decodeMs
                                // Every report reaches the timing tracker together with its
                                // arrival time, whichever fields it carries.
                                timing.update(m, SystemClock.elapsedRealtime())
                                if (m.modelLoadMs > 0L) modelLoadMs = m.modelLoadMs
                                if (m.modelPssMb > 0) modelPssMb = m.modelPssMb
                                if (m.modelMemoryDeltaMb > 0) modelMemoryDeltaMb = m.modelMemoryDeltaMb
                            }
                            // Publish only when the duration first becomes
                            // known.
                            if (dataChanged) {
                                publishCurrentMetrics()
                            }
                        },
                        range = range,
                        denoise = denoise,
                    )
                } ?: throw RuntimeException(appContext.getString(R.string.transcribe_cant_open))

                // With a range, keep only the segments that overlap it.
                val finalSegments = range?.let { selected ->
                    segments.filter { it.overlapsRange(selected) }
                } ?: segments

                // Formatted from the filtered list, so the text and the stored segments always
                // agree.
                val text = finalSegments.format(TranscriptFormat.TXT)

                // Checked even though the engine returned normally, so a cancel that lands after
                // decoding ends still discards the result.
                if (t.isCancelled) {
                    // Cancel was requested mid-run: drop the result entirely.
                    _state.value = null
                    result = TranscriptionRunResult.CANCELLED
                    StateLog.log("run cancelled: file=$fileName")
                } else {
                    // Blank text is replaced by the no-speech message, but whether anything is
                    // persisted below depends on the segments, not on this text.
                    _state.update {
                        it?.copy(
                            text = text.ifBlank { appContext.getString(R.string.transcribe_no_speech) },
                            running = false,
                            etaMs = null,
                            segments = finalSegments,
                            percent = 100,
                        )
                    }
                    // Only the first 120 characters of the transcript go to the log.
                    StateLog.log("run done: file=$fileName text=${text.take(120)}")
                    // Final memory snapshot, published with the metrics.
                    run {
                        val mem = processMemory(appContext)
                        synchronized(measured) {
                            // Replaces the model figures the engine reported: modelPssMb becomes
                            // total process PSS, and the delta is clamped at 0. Example: with a
                            // 300 MB baseline, 420 MB now gives 120, and 280 MB gives 0.
                            modelPssMb = mem.pssMb
                            modelMemoryDeltaMb = max(0, mem.pssMb - baseline.pssMb)
                        }
                        publishCurrentMetrics()
                    }
                    // Metrics are read back from state, so if a cancel nulled the state in the
                    // meantime, nothing is recorded.
                    if (!ephemeral) {
                        // Record every non-ephemeral successful run, not
                        // only benchmark-driven ones.
                        _state.value?.metrics?.let { metrics ->
                            BenchmarkStore.record(
                                appContext,
                                BenchmarkRun(
                                    System.currentTimeMillis(),
                                    modelName,
                                    fileName,
                                    metrics,
                                ),
                            )
                        }
                    }
                    // Persist so a backgrounded / killed session can restore
                    // this finished transcript instead of losing it.
                    if (persistTranscript && finalSegments.isNotEmpty()) {
                        // Saves the current state, which by now holds the final text, segments and
                        // metrics. With no segments both saves are skipped, and the store stays
                        // cleared from the start of the run.
                        _state.value?.let {
                            TranscriptStore.save(appContext, it)
                            TranscriptHistory.save(appContext, it)
                            _historyUpdates.value += 1
                        }
                    }
                    result = TranscriptionRunResult.SUCCESS
                }
            } catch (e: DecodeStoppedException) {
                // A stop that coincides with a cancel counts as a cancel, not a failure.
                if (t.isCancelled) {
                    _state.value = null
                    result = TranscriptionRunResult.CANCELLED
                    StateLog.log("run cancelled: file=$fileName")
                } else {
                    result = TranscriptionRunResult.FAILED
                    // Decoding stopped early; report how far it got.
                    val stoppedMessage =
                        if (e.totalMs <= 0L) {
                            // A totalMs of zero or less means the total length is unknown, so the
                            // message reports only the decoded time.
                            appContext.getString(
                                R.string.transcribe_decode_stopped_unknown,
                                elapsedOf(e.decodedMs),
                            )
                        } else {
                            appContext.getString(
                                R.string.transcribe_decode_stopped,
                                elapsedOf(e.decodedMs),
                                elapsedOf(e.totalMs),
                            )
                        }
                    failRun(stoppedMessage, stoppedMessage)
                }
            } catch (e: Throwable) {
                // Catching Throwable also catches coroutine CancellationException. With the token
                // cancelled it counts as CANCELLED; otherwise it is reported as a failure.
                if (t.isCancelled) {
                    _state.value = null
                    result = TranscriptionRunResult.CANCELLED
                    StateLog.log("run cancelled: file=$fileName")
                } else {
                    result = TranscriptionRunResult.FAILED
                    val msg = e.message ?: appContext.getString(R.string.transcribe_failed)
                    // When the exception has no message, the user sees the fallback text while the
                    // log receives the literal "null".
                    failRun(msg, e.message.toString())
                }
            } finally {
                // Joined rather than only cancelled, so the sampler's last pass has finished
                // before the slot is freed.
                sampler?.cancelAndJoin()
                synchronized(this@TranscriptionRun) {
                    // Cleared only if the slot still holds this run's token.
                    if (token == t) token = null
                }
                // Called after the slot is freed, so a callback that starts another run can be
                // accepted.
                onFinished(result)
                if (persistTranscript) {
                    // For a single-file start() the id is 0. That matches only before any
                    // startFiles call, and then the empty queue simply resets batchTotal.
                    chainBatch(appContext, batchId, result)
                }
            }
        }
        return true
    }

    /**
     * Claims the single run slot for a live recording. Returns false if a
     * run is in progress or a benchmark batch is active.
     */
    internal fun reserveLiveRecording(): Boolean = synchronized(this) {
        if (running || BenchmarkBatchGate.isActive()) return false
        // Set in the same lock hold as the check, so no file run can claim the slot between the
        // two.
        liveRecording = true
        true
    }

    internal fun releaseLiveRecording() {
        synchronized(this) { liveRecording = false }
    }

    /**
     * Publishes a finished live recording straight to state, with no slot or token checks. keep
     * saves it the way a persisted file run is saved; otherwise the store is cleared so restore
     * cannot bring back an older transcript.
     */
    internal fun publishLiveRecording(
        context: Context,
        result: TranscribeUi,
        keep: Boolean,
    ) {
        _state.value = result
        if (keep) {
            TranscriptStore.save(context, result)
            TranscriptHistory.save(context, result)
            _historyUpdates.value += 1
        } else {
            TranscriptStore.clear(context)
        }
    }

    /**
     * Called after each persisted run finishes: pops the next queued item
     * off and starts it, unless the run was cancelled or the queue has since
     * been replaced (see [batchId]).
     * All mutation of the batch-queue fields happens under the same
     * synchronized(this)
     * block, so it can never race a concurrent startFiles() call doing the
     * same thing from a different thread.
     */
    private fun chainBatch(context: Context, id: Long, last: TranscriptionRunResult) {
        // startInternal takes this same monitor again while it is held here. JVM monitors are
        // reentrant, so the nested call does not block.
        synchronized(this) {
            // A stale id means a newer startFiles has replaced the queue, so this run leaves it
            // alone.
            if (id != batchId) return
            // A cancelled run ends the batch. A failed one does not: the next item is still pulled
            // and started.
            val item = if (last == TranscriptionRunResult.CANCELLED) {
                null
            } else {
                batchQueue.removeFirstOrNull()
            }
            // An exhausted or cancelled queue resets batchTotal so no later run reports batch
            // progress from it.
            if (item == null) {
                batchQueue.clear()
                batchTotal = 0
                return
            }
            // Counted here, when the item is actually pulled off the
            // queue and about to run, not in startFiles()/startInternal() —
            // so this sees "file N of M" where <N> is the file now being
            // transcribed, not whatever batchPosition was left at.
            batchPosition++
            startInternal(
                context,
                item.uri,
                item.name,
                originalSource = item.uri,
                onFinished = {},
                persistTranscript = true,
                batchIndex = batchPosition,
                batchTotal = batchTotal,
                batchId = id,
                range = item.range,
                denoise = item.denoise,
            )
        }
    }

    /**
     * Restore a persisted session into [state] if nothing is currently
     * running and state is otherwise empty — e.g. on app launch, when the
     * process was cleared while a run was in the background. A run still in
     * progress (process alive) is always preferred over whatever is on disk.
     */
    fun restore(context: Context) {
        // Reads the token without the lock. The state check also keeps a finished or failed result
        // already in memory ahead of what is on disk.
        if (token != null || _state.value != null) return
        val saved = TranscriptStore.load(context.applicationContext) ?: return
        _state.value = saved
    }

    /** Request cancellation of the in-flight run, if any, and drop it. */
    fun cancel(context: Context) {
        // Cancelling only flags the token; the job notices it and ends as CANCELLED, which makes
        // chainBatch stop. The queue is also cleared here, so nothing further starts even if the
        // run completes before it sees the flag.
        synchronized(this) {
            token?.cancel()
            batchQueue.clear()
            batchTotal = 0
        }
        TranscriptStore.clear(context.applicationContext)
        // State is nulled at once, without waiting for the job; the job's later ?.copy updates
        // then find null and do nothing.
        _state.value = null
    }

    /**
     * Request cancellation of the in-flight run and clear the state,
     * leaving the batch queue and the stored transcript alone.
     */
    fun cancelForBenchmark() {
        // Runs without the lock and leaves the queue and store alone. The token stays set until
        // the job's finally block, so running stays true until then.
        token?.cancel()
        _state.value = null
    }

    /**
     * Drop the current result without cancelling anything — used once the
     * result has been exported or closed out explicitly, so a later re-open
     * of the screen doesn't resurrect an already-handled transcript.
     */
    fun dismiss(context: Context) {
        // Leaves the token alone, so a run still going continues, but its later copy-based updates
        // find null and are dropped.
        TranscriptStore.clear(context.applicationContext)
        _state.value = null
    }

    /** Clear the current state. */
    fun clearState() {
        _state.value = null
    }

    /** Set the format on the current result, if any. */
    fun setFormat(format: TranscriptFormat) {
        // Has no effect when the state is null.
        _state.update { it?.copy(format = format) }
    }
}
