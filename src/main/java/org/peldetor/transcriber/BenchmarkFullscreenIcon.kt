/*
 * Returns a composable lambda that shows the fullscreen drawable as an icon, tinted with the given
 * scheme's primary color.
 */
package org.peldetor.transcriber

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

/**
 * Resources are resolved only when the returned lambda is composed, not when this function is
 * called.
 */
fun BenchmarkFullscreenIcon(cs: ColorScheme): @Composable () -> Unit =
    @Composable {
        Icon(
            painter = painterResource(R.drawable.ic_fullscreen),
            contentDescription = stringResource(R.string.benchmark_fullscreen),
            tint = cs.primary,
        )
    }
