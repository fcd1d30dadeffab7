/*
 * Draws the fullscreen icon for the benchmark history, with its description taken from string
 * resources and its tint taken from the primary color of the given scheme.
 */
package org.peldetor.transcriber

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

/**
 * Fullscreen icon of the benchmark history dialog, tinted with the primary color.
 */
class BenchmarkHistoryFullscreenIcon(
    val colors: ColorScheme
) : @Composable () -> Unit {

    /**
     * Both the drawable and the description text are looked up by resource id during composition
     * rather than stored in the object.
     */
    @Composable
    override operator fun invoke(): Unit = Icon(
        painter = painterResource(R.drawable.ic_fullscreen),
        contentDescription = stringResource(R.string.benchmark_fullscreen),
        tint = colors.primary
    )
}
