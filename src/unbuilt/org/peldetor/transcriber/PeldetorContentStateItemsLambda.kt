package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.MutableState

// Holds the captured values and forwards them, with the list scope, to the item builder.
class PeldetorContentStateItemsLambda(val state: PeldetorUiState, val action: Function0<*>, val colorScheme: ColorScheme, val firstState: MutableState<*>, val handler1: Function1<*, *>, val secondState: MutableState<*>, val handler2: Function1<*, *>) : (LazyListScope) -> Any? {
    override fun invoke(scope: LazyListScope): Any? {
        // The scope goes after the captured values. Both MutableState values share a type, so keep
        // their order matching peldetorContentStateItems.
        return peldetorContentStateItems(state, action, colorScheme, firstState, handler1, secondState, handler2, scope)
    }
}
