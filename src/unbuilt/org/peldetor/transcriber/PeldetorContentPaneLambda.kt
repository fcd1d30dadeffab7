package org.peldetor.transcriber

import androidx.compose.runtime.Composer

// Holds the captured values and forwards them, with the composer, to the pane.
class PeldetorContentPaneLambda(
    val state: PeldetorUiState,
    val actions: Actions,
    val catalogFilter: ModelCatalogFilter,
    val handler1: Function1<*, *>,
    val flag1: Boolean,
    val flag2: Boolean,
    val action1: Function0<*>,
    val action2: Function0<*>,
    val sherpaPlugin: SherpaPlugin,
    val endpointPlugin: EndpointPlugin,
    val action3: Function0<*>,
    val fiveArgHandler: Function5<*, *, *, *, *, *>,
    val action4: Function0<*>,
    val action5: Function0<*>,
    val action6: Function0<*>,
    val action7: Function0<*>,
    val handler2: Function1<*, *>,
    val handler3: Function1<*, *>,
    val handler4: Function1<*, *>,
    val handler5: Function1<*, *>,
    val handler6: Function1<*, *>,
    val action8: Function0<*>,
    val action9: Function0<*>,
    val action10: Function0<*>,
    val action11: Function0<*>,
    val action12: Function0<*>,
    val action13: Function0<*>,
    val transcribeUi: TranscribeUi,
    val recordingUi: RecordingUi,
    val mask1: Int,
    val mask2: Int,
    val mask3: Int
) : (Composer, Int) -> Any? {
    /**
     * Each call re-renders the pane from the captured values; only the composer and the changed
     * flags vary per call.
     */
    override fun invoke(composer: Composer, changed: Int): Any? {
        // Positional call with many same-typed callbacks and two Booleans, so an out-of-order
        // argument compiles silently. The three masks go just before composer and changed,
        // matching peldetorContentPane.
        return peldetorContentPane(state, actions, catalogFilter, handler1, flag1, flag2, action1, action2, sherpaPlugin, endpointPlugin, action3, fiveArgHandler, action4, action5, action6, action7, handler2, handler3, handler4, handler5, handler6, action8, action9, action10, action11, action12, action13, transcribeUi, recordingUi, mask1, mask2, mask3, composer, changed)
    }
}
