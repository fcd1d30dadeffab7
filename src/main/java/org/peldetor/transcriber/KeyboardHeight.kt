/*
 * Holds per-height keyboard spacing in dp and maps saved strings back to a height.
 */
package org.peldetor.transcriber

enum class KeyboardHeight(
    val storageValue: String,
    val topPaddingDp: Int,
    val bottomPaddingDp: Int,
    val meterDp: Int,
    val rowGapDp: Int,
) {
    COMPACT("compact", topPaddingDp = 8, bottomPaddingDp = 12, meterDp = 14, rowGapDp = 7),
    STANDARD("standard", topPaddingDp = 16, bottomPaddingDp = 24, meterDp = 20, rowGapDp = 12),
    TALL("tall", topPaddingDp = 26, bottomPaddingDp = 36, meterDp = 28, rowGapDp = 18);

    /**
     * Heights from 1 to 440 dp cap TALL at STANDARD; zero or negative heights leave the choice
     * unchanged.
     */
    fun forScreen(screenHeightDp: Int): KeyboardHeight =
        if (screenHeightDp in 1..440 && this == TALL) STANDARD else this

    companion object {
        /**
         * Null or unknown values fall back to STANDARD.
         */
        fun fromStorage(value: String?): KeyboardHeight =
            entries.firstOrNull { it.storageValue == value } ?: STANDARD
    }
}
