/*
 * Runs a denoised audio export on the IO dispatcher and reports the outcome to the UI as a string
 * resource id in exportResult. exportToken is cleared once the export ends.
 */
package org.peldetor.transcriber

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

private suspend fun runDenoiseExport(
    context: Context,
    source: Uri,
    output: Uri,
    range: AudioRange,
    token: CancellationToken,
    exportResult: MutableState<Int?>,
    exportToken: MutableState<CancellationToken?>,
) {
    try {
        // exportResult is set only after save returns normally, so a failure never reports
        // success.
        withContext(Dispatchers.IO) {
            DenoiseExport.save(context, source, output, range, token)
        }
        exportResult.value = R.string.denoise_export_success
    } catch (e: CancelledException) {
        exportResult.value = R.string.denoise_export_cancelled
    } catch (e: CancellationException) {
        // Coroutine cancellation must propagate.
        throw e
    } catch (e: Exception) {
        // This catch must stay after the CancellationException one, or it would swallow coroutine
        // cancellation and report it as a failure.
        exportResult.value = R.string.denoise_export_failed
    } finally {
        // Runs on every path, including the rethrow, so the token state never outlives the job.
        exportToken.value = null
    }
}
