package org.peldetor.transcriber

import android.view.HapticFeedbackConstants
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalView

/** A haptic key tap on the current view, as the dictation keyboard gives on its keys. */
@Composable
fun tapFeedback(): () -> Unit {
    val view = LocalView.current
    return { view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP) }
}
