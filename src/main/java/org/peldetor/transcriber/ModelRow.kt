/*
 * Immutable row data for one catalog entry. pinned defaults to false when omitted.
 */
package org.peldetor.transcriber

data class ModelRow(
    val id: String,
    val name: String,
    val badge: String,
    val multilingual: Boolean,
    val sizeMb: Int,
    val tier: Int,
    val recommended: Boolean,
    val custom: Boolean,
    val state: RowState,
    val progress: Int,
    val pinned: Boolean = false,
)
