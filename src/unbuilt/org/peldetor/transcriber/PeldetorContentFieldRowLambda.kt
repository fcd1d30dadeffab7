/*
 * Captures a row's two texts, five flags, one handler, six actions, a modifier and three masks,
 * then replays them as a composable lambda that calls peldetorContentFieldRow with the composer
 * and change bits added at the end.
 */
package org.peldetor.transcriber

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

// Holds the captured values and forwards them, with the composer, to the row.
class PeldetorContentFieldRowLambda(
    val firstText: String,
    val flag1: Boolean,
    val secondText: String,
    val handler: Function1<*, *>,
    val flag2: Boolean,
    val action1: Function0<*>,
    val flag3: Boolean,
    val flag4: Boolean,
    val flag5: Boolean,
    val action2: Function0<*>,
    val action3: Function0<*>,
    val action4: Function0<*>,
    val action5: Function0<*>,
    val action6: Function0<*>,
    val modifier: Modifier,
    val mask1: Int,
    val mask2: Int,
    val mask3: Int
) : (Composer, Int) -> Any? {
    override fun invoke(composer: Composer, changed: Int): Any? {
        // Arguments are positional and many share a type, so keep this order matching
        // peldetorContentFieldRow, with the three masks just before composer and changed.
        return peldetorContentFieldRow(firstText, flag1, secondText, handler, flag2, action1, flag3, flag4, flag5, action2, action3, action4, action5, action6, modifier, mask1, mask2, mask3, composer, changed)
    }
}
