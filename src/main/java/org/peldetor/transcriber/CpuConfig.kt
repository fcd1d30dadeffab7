package org.peldetor.transcriber

import java.io.File

/** Thread count for native inference: the cores faster than the slowest cluster, if any. */
object CpuConfig {
    val preferredThreadCount: Int by lazy {
        val all = Runtime.getRuntime().availableProcessors()
        val freqs = (0 until all).mapNotNull { cpu ->
            runCatching { File("/sys/devices/system/cpu/cpu$cpu/cpufreq/cpuinfo_max_freq").readText().trim().toLong() }.getOrNull()
        }
        val slowest = freqs.minOrNull()
        val fast = if (freqs.size == all && slowest != null) freqs.count { it > slowest } else 0
        (if (fast > 0) fast else all).coerceAtLeast(1)
    }
}
