/*
 * Tracks a tab being dragged along the dock as an immutable value: each pointer move calls shifted
 * to get a new copy with clamped travel and the nearest landing slot, and the layout asks
 * neighborShift for each row's displacement. The dock order itself is left unchanged while
 * dragging; the result is applied through DockTabs.moveTo using target.
 */
package org.peldetor.transcriber

import kotlin.math.roundToInt

/**
 * The in-progress state of a drag of a tab along the navigation dock. It resolves to a
 * single [DockTabs.moveTo]. This state carries only the **offsets**; the other tabs
 * slide around the held one by [neighborShift].
 */
data class DockTabDrag(
    /** The tab being moved. */
    val tab: PeldetorTab,
    /** Its resting slot. */
    val from: Int,
    /** The held tab's travel from rest in pixels, clamped to the dock's ends. */
    val offset: Float = 0f,
    /** Slot the held tab would land on *now* (`round(from + offset / rowPx)`); slides the neighbors. */
    val target: Int = from,
) {
    /**
     * How far the row at [index] should currently slide against this drag. A drag down slides
     * every row it passes, up to [target], up one pitch; a drag up slides them down one pitch.
     * The held row itself and all other rows stay put.
     */
    fun neighborShift(index: Int, rowPx: Float): Float = when {
        // Drag down from 1 to target 3 lifts rows 2 and 3 by one pitch to fill the vacated slot;
        // starting at from + 1 leaves the held row out.
        target > from && index in from + 1..target -> -rowPx
        // Drag up from 4 to target 2 pushes rows 2 and 3 down one pitch, stopping before the held
        // row at from.
        target < from && index in target until from -> rowPx
        else -> 0f
    }

    /**
     * Advances the drag by an extra [gestureDelta] px from where [offset] last left it, clamped between
     * the dock's ends, and refreshes the [target].
     *
     * @param rowPx the row pitch.
     * @param lastIndex the dock's last slot.
     */
    fun shifted(gestureDelta: Float, rowPx: Float, lastIndex: Int): DockTabDrag {
        // Limits keep the held tab between slot 0 and lastIndex: with from 2, rowPx 50 and
        // lastIndex 5, travel stays within -100..150.
        val travel = (offset + gestureDelta).coerceIn(-from * rowPx, (lastIndex - from) * rowPx)
        // Rounding picks the nearest slot: travel 70 at rowPx 50 gives 2 + 1.4 = 3.4, so target 3.
        val target = (from + travel / rowPx).roundToInt().coerceIn(0, lastIndex)
        return copy(offset = travel, target = target)
    }
}
