package org.peldetor.transcriber

/**
 * Our process's PSS plus the free system RAM, both in MB.
 */
data class ProcessMemory(val pssMb: Int, val freeRamMb: Int)
