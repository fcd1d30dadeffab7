package org.peldetor.transcriber

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ColorScheme

// Holds the captured values and forwards them, with the list scope, to the item builder.
class PeldetorContentCatalogItemsLambda(
    val state: PeldetorUiState,
    val catalogFilter: ModelCatalogFilter,
    val flag1: Boolean,
    val sherpaPlugin: SherpaPlugin,
    val endpointPlugin: EndpointPlugin,
    val flag2: Boolean,
    val actions: Actions,
    val colorScheme: ColorScheme,
    val action1: Function0<*>,
    val handler1: Function1<*, *>,
    val action2: Function0<*>,
    val handler2: Function1<*, *>,
    val fiveArgHandler: Function5<*, *, *, *, *, *>,
    val action3: Function0<*>,
    val action4: Function0<*>,
    val action5: Function0<*>,
    val action6: Function0<*>,
    val action7: Function0<*>,
    val action8: Function0<*>,
    val transcribeUi: TranscribeUi,
    val recordingUi: RecordingUi,
    val action9: Function0<*>,
    val action10: Function0<*>,
    val handler3: Function1<*, *>,
    val handler4: Function1<*, *>,
    val handler5: Function1<*, *>,
    val handler6: Function1<*, *>,
    val action11: Function0<*>,
    val action12: Function0<*>,
    val action13: Function0<*>
) : (LazyListScope) -> Any? {
    /**
     * Nothing is computed here. Each call rebuilds the catalog items into the given scope from the
     * same captured values.
     */
    override fun invoke(scope: LazyListScope): Any? {
        // Thirteen actions, six handlers and two Boolean flags share types, so a swapped pair
        // still compiles but misroutes. Keep this order matching peldetorContentCatalogItems, with
        // scope last.
        return peldetorContentCatalogItems(state, catalogFilter, flag1, sherpaPlugin, endpointPlugin, flag2, actions, colorScheme, action1, handler1, action2, handler2, fiveArgHandler, action3, action4, action5, action6, action7, action8, transcribeUi, recordingUi, action9, action10, handler3, handler4, handler5, handler6, action11, action12, action13, scope)
    }
}
