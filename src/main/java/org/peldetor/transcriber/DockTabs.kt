/*
 * Holds the dock's tab order and visibility as an immutable value whose edits each return a new
 * copy: setVisible changes membership, move and moveTo reorder, and displayed filters order by
 * visibility. fromStorage builds a value from stored names and storeOrder writes the order back as
 * names. With the private constructor and ConsistentCopyVisibility making copy private too,
 * outside code can only obtain instances through fromStorage or the edit methods.
 */
package org.peldetor.transcriber

/**
 * Ordered model of the navigation dock's user-tuned tab state: which tabs are shown and in
 * what order.
 *
 * [order] is always a full permutation of [PeldetorTab.entries] and [visible] a subset.
 * [required] tabs (Home, Settings) stay visible.
 */
@ConsistentCopyVisibility
data class DockTabs private constructor(val order: List<PeldetorTab>, val visible: Set<PeldetorTab>) {

    /** The shown tabs in dock order. */
    val displayed: List<PeldetorTab> get() = order.filter { it in visible }

    /** [tab] shown ([show]) or hidden, the [required] ones are never dropped. */
    fun setVisible(tab: PeldetorTab, show: Boolean) =
        copy(visible = (if (show) visible + tab else visible - tab) + required)

    /**
     * Shift [tab] one slot toward the front ([offset]` = -1`) or back (`offset = +1`); a no-op
     * at the ends. Any other offset is a no-op.
     */
    fun move(tab: PeldetorTab, offset: Int): DockTabs {
        // Limits this function to single-step nudges; larger jumps go through moveTo.
        if (offset != -1 && offset != 1) return this
        // An absent tab gives indexOf -1, and at either end the shifted index falls outside order;
        // moveTo returns this in both cases.
        return moveTo(tab, order.indexOf(tab) + offset)
    }

    /**
     * Move [tab] to the absolute [index], the drop slot of a **drag**. A move past the ends
     * and a same-slot move are no-ops.
     */
    fun moveTo(tab: PeldetorTab, index: Int): DockTabs {
        val from = order.indexOf(tab)
        // The from check catches the -1 that indexOf returns for a tab not in order.
        if (from !in order.indices || index !in order.indices || from == index) return this
        // Removing first and inserting into the shortened list lands the tab exactly at index:
        // [A,B,C,D] moving A to 2 gives [B,C,A,D].
        return copy(order = order.toMutableList().apply { add(index, removeAt(from)) })

    }

    /** Comma-joined [PeldetorTab] names for storage. */
    fun storeOrder(): String = order.joinToString(",") { it.name }

    companion object {
        /** Tabs whose visibility can't be toggled off. */
        val required = setOf(PeldetorTab.Home, PeldetorTab.Settings)

        /**
         * Parse stored order and visibility. Unknown or missing tab names are dropped, and a tab
         * absent from the stored order appends at the end.
         * [values]` = null` defaults every tab on.
         *
         * @param values set of visible tab names, `null` when none is stored.
         * @param storedOrder `,`-separated list of tab names, null or empty for none stored.
         */
        fun fromStorage(values: Set<String>?, storedOrder: String? = null): DockTabs {
            // Lookups use exact enum names, so a stored name in another case is treated as
            // unknown.
            val byName = PeldetorTab.entries.associateBy { it.name }
            // A null or empty string splits into one blank entry that matches no tab; distinct
            // drops repeated names so each tab appears once.
            val stored = storedOrder.orEmpty().split(',').mapNotNull(byName::get).distinct()
            // Stored "Settings,Home" yields Settings, Home, then every remaining tab in enum
            // order.
            val orderList = stored + PeldetorTab.entries.filterNot { it in stored }
            // Adding required keeps Home and Settings shown even when the stored set omits them or
            // is empty.
            val visibleSet =
                if (values == null) PeldetorTab.entries.toSet()
                else values.mapNotNull(byName::get).toSet() + required
            return DockTabs(orderList, visibleSet)
        }
    }
}
