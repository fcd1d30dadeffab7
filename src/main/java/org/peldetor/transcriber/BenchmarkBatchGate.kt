package org.peldetor.transcriber

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * Process-wide benchmark batch: one file transcribed with each installed model in turn. While it
 * runs, other transcriptions are refused.
 */
object BenchmarkBatchGate {
    private val _state = MutableStateFlow(BenchmarkBatchState())
    val state: StateFlow<BenchmarkBatchState> = _state

    fun isActive(): Boolean = _state.value.running

    /** Starts the batch over [uri]; false when one is running or no model is installed. */
    fun start(context: Context, uri: Uri, name: String): Boolean {
        val app = context.applicationContext
        val models = ModelManager.modelChoices(app)
        synchronized(this) {
            if (isActive() || models.isEmpty()) return false
            _state.value = BenchmarkBatchState(running = true, total = models.size)
        }
        val previous = models.firstOrNull { it.current }?.key
        fun finish(cancelled: Boolean) {
            previous?.let { ModelManager.setActive(app, it) }
            _state.update { it.copy(running = false, cancelled = cancelled) }
        }
        fun count(succeeded: Boolean) =
            _state.update { it.copy(completed = it.completed + 1, failed = it.failed + if (succeeded) 0 else 1) }
        fun next(index: Int) {
            if (index == models.size) return finish(false)
            ModelManager.setActive(app, models[index].key)
            val started = TranscriptionRun.startForBenchmark(app, uri, name, uri) { result ->
                if (result == TranscriptionRunResult.CANCELLED) return@startForBenchmark finish(true)
                count(result == TranscriptionRunResult.SUCCESS)
                next(index + 1)
            }
            if (!started) {
                count(false)
                next(index + 1)
            }
        }
        next(0)
        return true
    }

    /** Cancels the run in flight, which ends the batch. */
    fun cancel() {
        if (isActive()) TranscriptionRun.cancelForBenchmark()
    }
}
