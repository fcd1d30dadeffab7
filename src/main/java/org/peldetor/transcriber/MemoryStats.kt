/*
 * Reports this process's memory use and the device's available memory, both in megabytes.
 */
package org.peldetor.transcriber

import android.app.ActivityManager
import android.content.Context
import android.os.Debug

fun processMemory(context: Context): ProcessMemory {
    val manager = context.getSystemService(ActivityManager::class.java)
    // If the ActivityManager is null, the info is never filled, so availMem stays 0.
    val system = ActivityManager.MemoryInfo().also { manager?.getMemoryInfo(it) }
    val process = Debug.MemoryInfo().also { Debug.getMemoryInfo(it) }
    // totalPss is in kilobytes and availMem is in bytes, so 2048 KB becomes 2 and 1,048,576 bytes
    // becomes 1, with fractions dropped.
    return ProcessMemory(
        (process.totalPss / 1024L).toInt(),
        (system.availMem / 1_048_576L).toInt(),
    )
}
