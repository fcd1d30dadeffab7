package org.peldetor.transcriber

// Lazy item showing the expand/collapse header of the standard models section.
private class SettingsTabStandardHeaderItem(
    private val modelsExpanded: Boolean,
    private val onToggleStandard: () -> Unit,
) : @androidx.compose.runtime.Composable (androidx.compose.foundation.lazy.LazyItemScope) -> Unit {
    /**
     * The expanded flag is captured once, so a new instance is needed whenever modelsExpanded
     * changes.
     */
    @androidx.compose.runtime.Composable
    override fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope) {
        StandardHeader(modelsExpanded, onToggleStandard)
    }
}
