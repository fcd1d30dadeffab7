/*
 * Wraps the arguments of labeledField as a composable lambda with no parameters, so the call can
 * be passed around and run later by Compose. The arguments are two strings, several Boolean flags,
 * seven callbacks, a Modifier and three integers.
 */
package org.peldetor.transcriber

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Composable content that forwards the captured texts, flags, callbacks and
 * modifier to [labeledField].
 */
class PeldetorScreenLambda97(
    val title: String,
    val enabled: Boolean,
    val hint: String,
    val onValueChange: (Any?) -> Any?,
    val isError: Boolean,
    val onClick: () -> Any?,
    val readOnly: Boolean,
    val singleLine: Boolean,
    val expanded: Boolean,
    val onLeadingClick: () -> Any?,
    val onTrailingClick: () -> Any?,
    val onFocus: () -> Any?,
    val onBlur: () -> Any?,
    val onKeyboard: () -> Any?,
    val modifier: Modifier,
    val flags: Int,
    val changed: Int,
    val changed1: Int
) : @Composable () -> Unit {

    /**
     * flags, changed and changed1 are handed on exactly as captured and are never recomputed, so
     * they reflect the moment this object was built rather than the current composition.
     */
    @Composable
    override operator fun invoke(): Unit = labeledField(
        title = title,
        enabled = enabled,
        hint = hint,
        onValueChange = onValueChange,
        isError = isError,
        onClick = onClick,
        readOnly = readOnly,
        singleLine = singleLine,
        expanded = expanded,
        onLeadingClick = onLeadingClick,
        onTrailingClick = onTrailingClick,
        onFocus = onFocus,
        onBlur = onBlur,
        onKeyboard = onKeyboard,
        modifier = modifier,
        flags = flags,
        changed = changed,
        changed1 = changed1,
    )
}
