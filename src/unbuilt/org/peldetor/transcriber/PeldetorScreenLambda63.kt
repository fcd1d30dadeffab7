/*
 * Binds UI state, a color scheme, two MutableState holders and three callbacks into a
 * (LazyListScope) -> Unit block that hands them, plus the scope, to lazyListSection.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.MutableState

/**
 * Lazy list section: forwards the captured state, color scheme and callbacks
 * together with the list scope to [lazyListSection].
 */
class PeldetorScreenLambda63(
    val state: PeldetorUiState,
    val onDismiss: () -> Any?,
    val scheme: ColorScheme,
    val expandedState: MutableState<*>,
    val onSelect: (Any?) -> Any?,
    val valueState: MutableState<*>,
    val onChange: (Any?) -> Any?
) : (LazyListScope) -> Unit {

    /**
     * Both MutableState objects are passed by reference, so any writes made through them reach the
     * holders kept by whoever built this object.
     */
    override operator fun invoke(scope: LazyListScope): Unit = lazyListSection(
        state = state,
        onDismiss = onDismiss,
        scheme = scheme,
        expandedState = expandedState,
        onSelect = onSelect,
        valueState = valueState,
        onChange = onChange,
        scope = scope,
    )
}
