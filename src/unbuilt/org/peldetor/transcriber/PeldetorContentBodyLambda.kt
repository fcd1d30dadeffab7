package org.peldetor.transcriber

import androidx.compose.runtime.Composer

// Holds the screen state and callbacks and forwards them, with the composer, to the body.
class PeldetorContentBodyLambda(
    val state: PeldetorUiState,
    val handler1: Function1<*, *>,
    val handler2: Function1<*, *>,
    val handler3: Function1<*, *>,
    val handler4: Function1<*, *>,
    val handler5: Function1<*, *>,
    val biHandler1: Function2<*, *, *>,
    val biHandler2: Function2<*, *, *>,
    val action1: Function0<*>,
    val biHandler3: Function2<*, *, *>,
    val action2: Function0<*>,
    val handler6: Function1<*, *>,
    val handler7: Function1<*, *>,
    val handler8: Function1<*, *>,
    val handler9: Function1<*, *>,
    val handler10: Function1<*, *>,
    val triHandler1: Function3<*, *, *, *>,
    val fiveArgHandler: Function5<*, *, *, *, *, *>,
    val sherpaPlugin: SherpaPlugin,
    val endpointPlugin: EndpointPlugin,
    val action3: Function0<*>,
    val recordingUi: RecordingUi,
    val action4: Function0<*>,
    val action5: Function0<*>,
    val action6: Function0<*>,
    val transcribeUi: TranscribeUi,
    val biHandler4: Function2<*, *, *>,
    val action7: Function0<*>,
    val action8: Function0<*>,
    val handler11: Function1<*, *>,
    val handler12: Function1<*, *>,
    val handler13: Function1<*, *>,
    val biHandler5: Function2<*, *, *>,
    val action9: Function0<*>,
    val triHandler2: Function3<*, *, *, *>,
    val handler14: Function1<*, *>,
    val items: List<*>,
    val action10: Function0<*>,
    val mask1: Int,
    val mask2: Int,
    val mask3: Int,
    val mask4: Int
) : (Composer, Int) -> Any? {
    /**
     * Each call re-renders the body from the same captured values; only the composer and the
     * changed flags come from the caller.
     */
    override fun invoke(composer: Composer, changed: Int): Any? {
        // Arguments are passed by position and many share a type, so swapping two actions or
        // handlers still compiles but wires the wrong callback. Keep this order matching
        // peldetorContentBody, with the four masks after action10 and composer and changed last.
        return peldetorContentBody(state, handler1, handler2, handler3, handler4, handler5, biHandler1, biHandler2, action1, biHandler3, action2, handler6, handler7, handler8, handler9, handler10, triHandler1, fiveArgHandler, sherpaPlugin, endpointPlugin, action3, recordingUi, action4, action5, action6, transcribeUi, biHandler4, action7, action8, handler11, handler12, handler13, biHandler5, action9, triHandler2, handler14, items, action10, mask1, mask2, mask3, mask4, composer, changed)
    }
}
