/*
 * Cancels whatever token the state holds at dispose time, and does nothing if it is null.
 */
package org.peldetor.transcriber

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

private class CancelTokenOnDispose(
    private val currentToken: State<CancellationToken?>,
) : DisposableEffectResult {
    override fun dispose() {
        currentToken.value?.cancel()
    }
}
