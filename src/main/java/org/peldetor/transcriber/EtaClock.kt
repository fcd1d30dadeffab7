package org.peldetor.transcriber

import android.os.SystemClock

/** Estimates the time left from progress percentages, by the rate since the first mark. */
class EtaClock {
    private var startedAt = -1L

    /** Remaining ms, or null while it cannot be estimated (no progress yet, or done). */
    fun mark(percent: Int): Long? {
        val now = SystemClock.elapsedRealtime()
        if (startedAt < 0) startedAt = now
        if (percent <= 0 || percent >= 100) return null
        return (now - startedAt) * (100 - percent) / percent
    }
}
