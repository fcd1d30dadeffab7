/*
 * Material You colors are used only when enabled and the SDK is S or newer.
 */
package org.peldetor.transcriber

import android.os.Build

fun usesMaterialYou(enabled: Boolean, sdkInt: Int): Boolean =
    enabled && supportsMaterialYou(sdkInt)

fun supportsMaterialYou(sdkInt: Int): Boolean =
    sdkInt >= Build.VERSION_CODES.S
