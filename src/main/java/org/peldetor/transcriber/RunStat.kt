package org.peldetor.transcriber

import androidx.annotation.StringRes

/** One value in the run-stats row; the label is a string resource. */
sealed class RunStat(@StringRes val label: Int) {
    class Name(@StringRes label: Int, val name: String) : RunStat(label)

    /**
     * Held in milliseconds; like the other values, never range-checked here.
     */
    class Duration(@StringRes label: Int, val ms: Long) : RunStat(label)

    class Ratio(@StringRes label: Int, val ratio: Double) : RunStat(label)

    /**
     * Megabytes, as in ProcessMemory.
     */
    class Memory(@StringRes label: Int, val mb: Int) : RunStat(label)
}
